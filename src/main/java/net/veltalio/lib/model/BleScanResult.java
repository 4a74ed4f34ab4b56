/*
 * Plain holder for one scan hit: MAC, name, type label and RSSI, filled by the constructor or by
 * setters, with nothing validated or derived.
 */
package net.veltalio.lib.model;

/**
 * 
 * 蓝牙设备搜素结果
 *
 */
public class BleScanResult {
	
	private String mac;
	private String name;
	private String type;
	private int rssi;

	public BleScanResult(){
		
	}

	/**
	 * Stores the values exactly as given.
	 */
	public BleScanResult(String mac,String name,String type,int rssi){
		this.mac=mac;
		this.name=name;
		this.type=type;
		this.rssi=rssi;
	}

	public String getMac(){
		return mac;
	}
	
	public String getName(){
		return name;
	}
	
	public int getRssi(){
		return rssi;
	}
	
	public String getType(){
		return type;
	}
	
	public void setMac(String mac){
		this.mac=mac;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setRssi(int rssi){
		this.rssi=rssi ;
	}
	
	public void setType(String type){
		this.type=type;
	}
}
