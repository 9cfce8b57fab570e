package unnamed;

import ani.MultiAudioClip$IOException;

import base.module.Server;

import java.applet.AudioClip;

/**
 * Holds a pool of audioclips. So the same sound can be played several times at once.
 * 
 * Each sound is given once by name (wav/au,...) - it will be loaded as often as specified in the pool 
 * and then calls on that object refer to emitting those different sound instances.
 */
public class AudioClipPool implements AudioClip {

	private AudioClip [] clips = null;
	//number of loop activations - the clip at this index is looped next
	private int activeIndex = 0;
	private int playPtr = 0;	//pointer for play/stop
	
	/**
	 * Create a pool of Audioclips of a given sound. The sound will be directly loaded into that pool.
	 * @param soundPath path to the sound we want to have multiple times
	 * @param poolCount no of pool elements
	 * @param server server to load the sounds from
	 */
	public AudioClipPool(String soundPath,
							   int poolCount,
							   Server server){
		//load the pool clips from the server
		clips = new AudioClip[poolCount];
		for (int i = 0; i < poolCount; i++){
			//first sound is loaded normally, the others as discrete ones
			clips[i] = i==0 ? server.getSound(soundPath) : server.getDiscreteSound(soundPath);
			if (clips[i] ==null )
				System.out.println("Could not load "+  soundPath);
		}

	}
	

	/**
	 * Play one sound instance from the pool. Each time we play another instance of that sound is played.
	 */
	synchronized public void play() { try{
		AudioPlayer.instance.play(clips[playPtr % clips.length]);
		//increase play ptr
		playPtr++;
	}
	catch(MultiAudioClip$IOException re){}
	}

	synchronized public void loop() {
		//check how many loop activations we have - when we dont exceed poolsize we activate another instance of the sound
		if ( activeIndex < clips.length ){
			AudioPlayer.instance.loop( clips[activeIndex] );
		}
		activeIndex++;
		//reset play ptr
		playPtr = 0;
	}

	synchronized public void stop() { try{
		//atm we expect to be in plying or looping state - then decrement counter
		if (playPtr > 0 ) {
			playPtr--;
			AudioPlayer.instance.stop(clips[playPtr % clips.length]);
		}else{
			//we have a loop instance - stop it
			activeIndex--;
			if (activeIndex < 0 ) activeIndex = 0;
			if ( activeIndex < clips.length ){
				//stop the loop on the last activated one
				AudioPlayer.instance.stop( clips[activeIndex] );
			}
		}
		
		}
	catch(MultiAudioClip$IOException re){
		}	
	}
	
	/** Stop all sounds in this pool */
	synchronized public void stopAll() { try{
		//stop all the pool sounds (just the clips)
		for (int i = 0; i < clips.length; i++ ){
			if (clips[i]==null){
				System.out.println("Sound Clip is null");
			}else{
				AudioPlayer.instance.stop(clips[i]);
			}
		}
		}
	catch(MultiAudioClip$IOException re){}
	}

}
