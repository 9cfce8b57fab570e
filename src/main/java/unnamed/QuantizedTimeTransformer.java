package unnamed;

import ani.AnimationStep;
import ani.TimeSlicer$Exception;

/**                                                                                                             
 * This class transforms a float value representing an intermediate time to a quantized
 * float value. As a result, the animation seems to take place in discrete steps.
 */
public class QuantizedTimeTransformer implements AnimationStep.TimeTransformer {
	
	private long quantum = 0;
	
	

	public QuantizedTimeTransformer(long quantum) {
		this.quantum = quantum;
	}



	public float transform(float fraction, long duration) {
		try{
			long time = Math.round((double) duration * fraction);
			//round the intermediate time to a specific value
			//corresponding to the quantum
			if ((duration - time) < quantum) 
				return 1.0f; //we are there, that's the final time value
			time = (time - (time % quantum));
			//return the real value representing this quantized time
			return (float) time / (float) duration;
			}
		catch(TimeSlicer$Exception re){ return 0;}
	}



}
