/*
 * Mutable holder for one voice effect's settings: name, speed, pitch, volume, echo delay, echo
 * volume and a reverse flag. The class itself only stores and returns these values and applies
 * none of them.
 */
package us.zenvevel.change.voice.changer.free;

public class VoiceEffectModel {
	private String name;
	private float speed;
	private float pitch;
	private float volume;
	/**
	 * The only integer setting; every other numeric setting is stored as a float.
	 */
	private int echoDelay;
	private float echoVolume;
	private boolean isReverse;

	/**
	 * Takes doubles so callers can pass double literals, then narrows each to float; the setters
	 * take float directly.
	 */
	public VoiceEffectModel(String efName, double efSpeed, double efPitch,
							double efVolume, int efEchoDelay, double efEchoVolume,
							boolean isReverse) {
		super();
		this.name = efName;
		this.speed = (float) efSpeed;
		this.pitch = (float) efPitch;
		this.volume = (float) efVolume;
		this.echoDelay = efEchoDelay;
		this.echoVolume = (float) efEchoVolume;
		this.isReverse = isReverse;
	}

	public String getEfName(){
		return name;
	}
	
	public void setEfName(String efName){
		this.name = efName;
	}
	
	public float getEfSpeed() {
		return speed;
	}

	public void setEfSpeed(float efSpeed) {
		this.speed = efSpeed;
	}

	public float getEfPitch() {
		return pitch;
	}

	public void setEfPitch(float efPitch) {
		this.pitch = efPitch;
	}

	public float getEfVolume() {
		return volume;
	}

	public void setEfVolume(float efVolume) {
		this.volume = efVolume;
	}

	public int getEfEchoDelay() {
		return echoDelay;
	}

	public void setEfEchoDelay(int efEchoDelay) {
		this.echoDelay = efEchoDelay;
	}

	public float getEfEchoVolume() {
		return echoVolume;
	}

	public void setEfEchoVolume(float efEchoVolume) {
		this.echoVolume = efEchoVolume;
	}

	public boolean isReverse() {
		return isReverse;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}
}
