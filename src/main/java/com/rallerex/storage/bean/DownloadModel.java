/*
 * Serializable record of a downloadable file's id and display name. getDownloadFileUrl asks
 * ApiUrls for a URL on every call, using the application-wide context and the current fileId, so a
 * later setFileId changes each URL produced afterwards.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.util.ApiUrls;

import java.io.Serializable;

public class DownloadModel  implements Serializable{
	private String name;
	private int fileId;
	
	public DownloadModel (int fileId,String name){
		this.fileId = fileId;
		this.name = name;
	}
	
	public String getDownloadFileUrl(){
		return ApiUrls.getDownloadFileUrl(RalleRexApplication.appContext, this.fileId);
	}
	
	public int getFileId(){
		return this.fileId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String  toString (){
		return "DownloadModel{" +
                "name='" + name + '\'' +
                ", fileId=" + fileId +
                '}';
	}

}
