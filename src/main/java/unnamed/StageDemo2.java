/*
 * Opens a 1024x768 black stage and puts a red square at its middle. A blue square is sent through
 * one-second steps around a square, and a grid of yellow tiles is added. A background thread keeps
 * adding steps to the red square and repainting.
 */
package unnamed;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JFrame;

public class StageDemo2 extends BaseFrame implements Runnable {

	private Stage stage;
	private Sprite movingSprite, secondSprite;
	
	public StageDemo2() {
		stage = new Stage(null, 1024, 768, 1000*1000);
		stage.forceSize(1024, 768);
		StageFlags.enabled = true;
		stage.setBackground(Color.BLACK);
		add(stage);
		pack();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
		
		movingSprite = new ColorShape(1 , "blub", Color.RED, new Rectangle(100,100));
		movingSprite.addAnimationStep(new AnimationStep(512, 384));
		stage.addSprite(movingSprite);
		
		secondSprite = new ColorShape(1, "blub2", Color.BLUE, new Rectangle(100,100));
		secondSprite.addAnimationStep(new AnimationStep(256,256));
		stage.addSprite(secondSprite);
		// The steps cycle through the corners 256 and 768 on each axis, and the fifth argument
		// alternates between 1 and 0.
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 256, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 256, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 768, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 768, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 256, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 256, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 768, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 768, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 256, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 256, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 768, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 768, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 256, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 256, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 768, 768, 1f, 1f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 768, 1f, 0f, -1, false));
		secondSprite.addAnimationStep(new AnimationStep(1000, 256, 256, 1f, 1f, -1, false));

		
		// The repaint loop starts before the tiles are built, so it runs while they are added.
		new Thread(this).start();
		
		// Starting from minus nanoTime means adding the end time leaves the elapsed nanoseconds,
		// printed as milliseconds.
		long ti = -System.nanoTime();
		System.out.println("Create background");
		// 128 by 64 cells, each shifted by 5 (times 32), give 32-pixel tiles over 4096x2048, which
		// is larger than the stage.
		for(int i=0;i<32*4;i++)
			for(int j=0;j<16*4;j++) {
				// Skips cells where i XOR j is a multiple of 7, e.g. i=3, j=4, and every cell
				// where i equals j.
				if(((i^j)%7)!=0) {
					Sprite sprite = new ColorShape(0, null, Color.YELLOW, new Rectangle(32,32));
					sprite.addAnimationStep(new AnimationStep(i << 5, j << 5));
					stage.addSpriteDelayed(sprite);
				}
			}
		stage.addAllDelayedSprites();
		ti += System.nanoTime();
		System.out.println("Create background Finished "+(ti/1000000f));
	}
	public static void main(String[] args) {
		new StageDemo2();
	}

	public void run() {
		while(true) {
			// The same position step is added again on every pass.
			movingSprite.addAnimationStep(new AnimationStep(512, 384));
			stage.repaint();
			try {
				// An interrupt is printed and the loop goes on.
				Thread.sleep(1);
			} catch (InterruptedException e) {e.printStackTrace();
			}
		}
	}
}
