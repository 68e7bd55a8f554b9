/*
 * Wraps a SoundPool and maps caller-chosen ids to the ids that SoundPool loads. initSounds must
 * run before any other method, because it creates the pool and the map and stores the context that
 * play uses.
 */
package com.raltelio.dingdinglawyer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundPlayer {
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;  
	Context ctx;
	int streamVolume;
	
	@SuppressLint("UseSparseArrays")
	public void initSounds(Context context) {
		ctx=context;
		// Allows up to 10 sounds at once, on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);  
		soundPoolMap = new HashMap<Integer, Integer>();
	}
	
	private void getCurrentRingValue(Context context) {//媒体音量的当前值   
        AudioManager am;   
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
         streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);  
    }
	
	public void loadSound(Context context, int raw, int id) {  
        // If the id is reused, the map entry is replaced; the earlier sound stays loaded in the
        // pool.
        soundPoolMap.put(id, soundPool.load(context, raw, 1));  
    }
	
	//定义一个方法：载入声音文件（根据声音文件的路径来载入） 
	public void loadSound(Context context, String assetsUrl, int id){
	    try {  
	        AssetFileDescriptor descriptor = context.getAssets().openFd(assetsUrl);  
	        soundPoolMap.put(id, soundPool.load(descriptor, 1));
	    }catch (IOException e){
	        // On IOException the id is never registered, so a later play or releaseId for it
	        // throws NullPointerException when the null map value is unboxed.
	        e.printStackTrace();  
	    }  
	}
	
	//定义一个方法：播放声音  
	//第一个参数是要播放的声音文件的编号。 第二个参数为重复次数，0为不重复，-1为循环播放
	public void play(int soundId, int loop) {  
		// Reads the current music volume on each call, and the same value is used for the left and
		// right channels.
		getCurrentRingValue(ctx);   
        soundPool.play(soundPoolMap.get(soundId), streamVolume, streamVolume, 1, loop, 1);  
    }
	
	public void play(int soundId){
		play(soundId, 0);
	}
	
	//定义一个方法：释放指定的声音  
	public void releaseId(int soundId) {  
		if (soundPool!=null) {
			soundPool.unload(soundPoolMap.get(soundId));
		}
    }
	
	//定义一个方法：释放所有的声音 
	public void release() {
		if (soundPool!=null) {
			// Frees the whole pool, but soundPoolMap keeps its ids.
			soundPool.release();
		}
	}
}
