/*
 * Reports a file upload as a type code, a local path and a remote URL, all fixed at construction
 * and read back only through getters.
 */
package com.sohu.kuaizhan.community.event;

/**
 * Function: 文件上传成功的事件
 */
public class FileUploadEvent {
	/**
	 * Its value 9 differs from MessageEvent's FILE_UPLOAD_SUCCESS, so compare getFileEventType
	 * only against this constant.
	 */
	public static final int FILE_UPLOAD_SUCCESS = 9;
	private String localPath;
	private String remoteUrl;
	private int type;
	public FileUploadEvent (int type, String localPath, String remoteUrl) {
		this.localPath = localPath;
		this.remoteUrl = remoteUrl;
		this.type = type;
	}
	public int getFileEventType () {
		return this.type;
	}
	public String getLocalPath () {
		return this.localPath;
	}
	public String getRemoteUrl () {
		return this.remoteUrl;
	}
}
