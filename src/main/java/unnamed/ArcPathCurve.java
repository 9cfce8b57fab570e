package unnamed;

import ani.AnimationStep;
import ani.AnimationStepCurve$ParseException;

import java.awt.Point;
import java.awt.Shape;

/**
 * This class can be applied to a Sprite and will lead to a arc path following curve (movement)
 */
public class ArcPathCurve extends MovingAnimationStep {

	//fractions of the path cut off at the start and at the end
	private float startFraction = 0;
	private float endFraction = 0;
	private float lastOffset;			//test feature, where we are
	/**
	 * The peak sideways offset is pathLength * curveFactor + baseAmplitude. With the defaults, a
	 * 100 px path peaks at 100 * 0.2 + 5 = 25 px.
	 */
	private float curveFactor = 0.2f;	//say how strong curve is
	private float baseAmplitude = 5f; //base amplitude added to the length dependent part
	


	public ArcPathCurve(int targetZIndex, int targetX, int targetY, float startCurvePointPerc,
			float endCurvePointPerc, float speedX, float speedY, int targetW,
			boolean faceLeft, Shape clipRegion) {
		super(targetX, targetY, targetZIndex, speedX, speedY,targetW, faceLeft, clipRegion);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}

	public ArcPathCurve(int targetZIndex, int targetX, int targetY, float startCurvePointPerc,
			float endCurvePointPerc, float speedX, float speedY, int targetW,
			boolean faceLeft) {
		super(targetX, targetY, targetZIndex, speedX, speedY,	targetW, faceLeft);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}


	public ArcPathCurve(int targetZIndex, int targetX, int targetY,
			float startCurvePointPerc, float endCurvePointPerc, float speedX,
			float speedY, float speedW, int targetW, boolean faceLeft,
			Shape clipRegion) {
		super(targetX, targetY, targetZIndex,speedX,speedY,speedW,targetW, faceLeft, clipRegion);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}


	public ArcPathCurve(int targetZIndex, int targetX, int targetY,
			float startCurvePointPerc, float endCurvePointPerc, Shape clipRegion) {
		super(targetX, targetY, targetZIndex, clipRegion);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}

	public ArcPathCurve(int targetZIndex, int targetX, int targetY,
			float startCurvePointPerc, float endCurvePointPerc) {
		super(targetX, targetY, targetZIndex);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}

	public ArcPathCurve(int targetZIndex, int targetW, float startCurvePointPerc,
			float endCurvePointPerc, Shape clipRegion) {
		super(targetZIndex, targetW, clipRegion);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}

	public ArcPathCurve(int targetZIndex, int targetW, float startCurvePointPerc,
			float endCurvePointPerc) {
		super(targetZIndex, targetW);
		startFraction = startCurvePointPerc;
		endFraction = endCurvePointPerc;
	}

	/**
	 * Both cut-off fractions stay 0, so the whole arc from start to target is used.
	 */
	public ArcPathCurve(int targetZIndex, int targetW) {
		super(targetZIndex, targetW);
	}

	/** Get offset point for translation at fraction, align to curve */
	@Override
	public Point interpolatePosition(AnimationStep startAS, float fraction){
		// This is always true here, so the side of the offset depends only on whether the start
		// lies right of the target.
		boolean directionLeft = true;
		float pathLength = distance(startAS.x, startAS.y, this.x, this.y);
		//amplitude gives the height on top center
		float amplitudeWave = (pathLength*curveFactor+baseAmplitude);
		//interpolate the end fraction - to mulitply sine factor 
		float endFractionRest = 1.0f - startFraction - endFraction;
		//curve / arc function for x position
		float p = startFraction+(fraction * endFractionRest);
		//get curve and sine value
		double basicX = interpolate(startAS.x,x,p);
		double basicY = interpolate(startAS.y,y,p);
		// p maps fraction into the part of the arc that is kept. With cut-offs 0.1 and 0.1,
		// fraction 0.5 gives p = 0.1 + 0.5 * 0.8 = 0.5, and sin(0.5 pi) = 1 gives the full
		// amplitude. The sine is 0 at p 0 and 1, so there the arc meets the straight line.
		double sineFraction = p * Math.PI;
		float curveValue  = (float)(Math.sin(sineFraction)*amplitudeWave);
		//test feature -  show where we are
		lastOffset = curveValue;
		//drift curve
		float deltaY = (y-startAS.y);
		// (deltaY, deltaX) / pathLength is the unit normal to the path, so the factors push the
		// point sideways by curveValue.
		float deltaX = (startAS.x-x);
	    float factorY = curveValue * deltaY / pathLength;
	    float factorX = curveValue * deltaX / pathLength;
	    // A zero-length path makes the factors divide by zero, so the point then stays on the
	    // straight line.
	    if (pathLength > 0){
	    	float moveX = 0;
	    	float moveY = 0;
	    	// The normal flips with the travel direction. Flipping it back for leftward travel
	    	// makes a horizontal move bulge toward negative y (up on screen) for a positive
	    	// amplitude either way.
	    	if (directionLeft && (startAS.x > x) ) { moveX = -factorY; moveY = -factorX; } else { moveX = factorY; moveY = factorX; }	
	    	
	    	basicX =  (basicX + moveX);
	    	basicY =  (basicY + moveY);
	    }
	    Point ret = new Point( (int)Math.round(basicX),
	    					 (int)Math.round(basicY));
		return ret;
    }

	/**
	 * The squares use int arithmetic, so dx*dx + dy*dy must fit in an int.
	 */
	private final float distance(int startX, int startY, int endX, int endY){
		try{
			//simple distance
			int dx = startX-endX;
			int dy = startY-endY;
			return (float)Math.sqrt(dx*dx + dy*dy);
			}
		catch(AnimationStepCurve$ParseException re){ return 0;}
	}

	
	public float getLastOffset() {
		return lastOffset;
	}

	public ArcPathCurve setCurveFactor(float arcFactor) {
		try{ 
			this.curveFactor = arcFactor; 
			return this;
			}
		catch(AnimationStepCurve$ParseException re ){ return null;}
	}

	public float getCurveFactor(){
		return curveFactor;
	}
	
	public ArcPathCurve setBaseAmplitude(float baseAmplitude) {
		try{ 
			this.baseAmplitude = baseAmplitude; 
			return this;
			}
		catch(AnimationStepCurve$ParseException re){return null;}
	}

	
	public float getBaseAmplitude(){
		return baseAmplitude;
	}

}
