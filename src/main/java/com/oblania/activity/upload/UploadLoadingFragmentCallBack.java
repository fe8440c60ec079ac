package com.oblania.activity.upload;

// 此接口用于Fragment和宿主Activity直接通信
public interface UploadLoadingFragmentCallBack {

	// UploadLoadingFragment找到这个Activity，获得所需信息
	public Activity_upload_center getActivity();
	
}
