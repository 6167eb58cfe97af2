/*
 * Builds local cache locations for a resource from a digest of its path; both methods return null
 * if building the path throws.
 */
package com.lorvelix.qdmobile.postartist.utils;

import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;

import java.io.File;

public class FileUtil {
	/**
	 * 返回缓存路径
	 */
	public static String getResPath(String path) {
		String result = null;
		try {
			result = FileUtils.getAppRootPath("PA") + "fres" +
					File.separator + DigestUtils.md5String(path) + File.separator;
			File f = new File(result);
			// Only this method creates its directory; getResDownLoadPath creates nothing and puts
			// the digest directly after "fres", giving a file named fres<digest>.temp.
			if(!f.exists()){
				f.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}


	/***
	 * 下载到临时文件夹里面
	 */
	public static String getResDownLoadPath(String path) {
		String result = null;
		try {
			result = FileUtils.getAppRootPath("PostArtist")+"fres"+ DigestUtils.md5String(path)+".temp";

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
