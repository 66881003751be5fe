package net.calnevik.core.base.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 下载文件工具类
 * 
 */
public class DownFileUtils {
	/**
	 * <p>下载文件，如果文件不存在，返回异常信息文件</p>
	 * nginx代理下载
	 * @param downKey 文件存放路径(nginx配置下载虚拟路径)
	 * @param basePath 文件存放路径
	 * @param dbPath 数据库存放文件路径
	 * @param fileNameWithPostFix 下载文件名称，null 以数据库文件路径为准
	 * @param response 返回下载流数据
	 * @throws IOException 文件名编码失败
	 */
	public static void xAccelRedirectFile(String downKey,String basePath, String dbPath, String fileNameWithPostFix, HttpServletResponse response) throws IOException {
		
		String encoding = "UTF-8"; //编码格式
		String fileName = ""; // 文件名称
		
		// 根据路径创建文件流
		File downFile = new File(basePath + dbPath);
		// A missing file is swapped for /missing.txt under the same base; if that is also absent
		// the method returns with no headers set, so the response carries no download.
		if(!downFile.exists()){
			dbPath = "/missing.txt";
			fileNameWithPostFix = "missing.txt";
			downFile = new File(basePath + dbPath);
			if(!downFile.exists()){
				return;
			}
		}
		
		// 获取文件名称
		if (StringUtils.isNotEmpty(fileNameWithPostFix)) {
			fileName = fileNameWithPostFix;
		} else {
			fileName = downFile.getName();
		}

		// 其他属性设置
		response.setHeader("Content-Type", "application/octet-stream");
		// nginx serves downKey + dbPath itself; the header value is the UTF-8 bytes re-read as
		// ISO-8859-1 so non-ASCII path characters survive header encoding.
		response.setHeader("X-Accel-Redirect", toPathEncoding(encoding, downKey + dbPath));
		response.setHeader("X-Accel-Charset", "UTF-8");
		// URLEncoder writes a space as "+", which is not a space in a file name
		response.setHeader("Content-Disposition","attachment; filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
		// The cast truncates lengths above Integer.MAX_VALUE (about 2 GB) to a wrong value.
		response.setContentLength((int) downFile.length());
	}
	
	/**
	 * <p>文件名称编码</p>
	 * @param origEncoding
	 * @param fileName
	 * @return String
	 */
	private static String toPathEncoding(String origEncoding, String fileName) throws UnsupportedEncodingException{
		// Example: a two-byte UTF-8 character becomes two ISO-8859-1 characters, one per byte.
		return new String(fileName.getBytes(origEncoding), "ISO-8859-1");
	}
}
