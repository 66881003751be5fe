/*
 * Saves uploaded multipart files under the configured upload root and reports where they went. The
 * two FormatYearMonth methods write into <root>/upload/<module>/yyyy/MM/dd/ after checking size,
 * extension and, for images, MIME type and decodability. They return a map with status, msg,
 * fileName, fileSize and filePath, which isUploadSuccess reads. Image names have the form <32
 * hex>-<width>-<height>.<ext>, and passing an earlier name of that form reuses its id after
 * deleting the old file and its clipped copies. The deprecated getUploadPath overloads return a
 * relative path, null or "#". Each writing method checks its target with isInDirectory.
 */
package net.calnevik.core.base.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.calnevik.core.base.config.SystemConfig;
import net.calnevik.core.xmlconfig.util.XmlConfigUtil;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/** 
 * 文件上传工具类
 */
public class UploadFileUtils {
	
	/** 文件上传路径  */
	public static String fileUploadPath = SystemConfig.getValue("file.uploadPath");
	
	/** 上传路径 */
	public static String NEW_FILE_UPLOAD_PATH = SystemConfig.getValue("file.uploadPath")+"/upload";
	
	/** 上传文件的最大长度  */
	public static int FILE_SIZE = Integer.parseInt(SystemConfig.getValue("file.upload.size"));
	
	/** 图片上传类型 */
	public static List<String> IMAGE_TYPES = new ArrayList<String>();
	
	/** 图片上传后缀*/
	public static String IMAGE_SUFFIXS = "|jpg|gif|png|";
	
	/** 图片截取定义 */
	public static Map<String,JSONObject> imageClipsJsonData = new HashMap<String, JSONObject>();
	
	static{
		IMAGE_TYPES.add("image/jpeg");
		IMAGE_TYPES.add("image/pjpeg");
		IMAGE_TYPES.add("image/gif");
		IMAGE_TYPES.add("image/png");
		IMAGE_TYPES.add("image/x-png");
		
		// The image_clips config maps a module name to JSON text whose keys name clip
		// subdirectories; those keys are used when an image is re-uploaded to find and delete its
		// clipped copies.
		Map<String,String> imageClipsMap = XmlConfigUtil.getMap("image_clips");
		if(imageClipsMap!=null){
			Iterator<Map.Entry<String, String>> imageClipsIt = imageClipsMap.entrySet().iterator();
			while(imageClipsIt.hasNext()){
				Map.Entry<String, String> entry = imageClipsIt.next();
				// Each value is parsed once, at class load, so it must be JSON object text.
				imageClipsJsonData.put(entry.getKey(), JSONObject.fromObject(entry.getValue()));
			}
		}
	}
	
	/**
	 * 图片处理，上传文件，并返回文件
	 * @param multiFile 文件数据
	 * @param moduleName 存放模块名称
	 * @param createdDate 上传日期
	 * @param fileName 原始的数据库保存名称（如：4f292a86005c483b916ee4c6155a97e8-100-200.png）文件名一样，则覆盖
	 * @return Map<String,String> (status：success，error)
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Map<String,String> uploadImageFormatYearMonth(MultipartFile multiFile, String moduleName, Date createdDate, String fileName) throws IllegalStateException, IOException{

		Map<String,String> result = new HashMap<String, String>();
		
		// A missing or empty upload returns null rather than an error map; isUploadSuccess treats
		// null as a failure.
		if (multiFile == null) {
			return null;
		}

		if (multiFile.getSize() == 0) {
			return null;
		}

		if(StringUtils.isEmpty(moduleName)|| createdDate==null ){
			
			result.put("status","error");
			result.put("msg","参数不正确！");
			return result;
		}
		
		String uploadFileName = multiFile.getOriginalFilename();

		long fileSize = multiFile.getSize();
		// Sizes are compared in bytes against the configured FILE_SIZE; a file of exactly that
		// size is accepted.
		if (fileSize > FILE_SIZE) {

			result.put("status","error");
			result.put("msg","上传图片超过5M！");
			return result;
		}
		
		if(StringUtils.isEmpty(moduleName)){
			result.put("status","error");
			result.put("msg","模块名称不能为空！");
			return result;
		}
		
		if(StringUtils.isEmpty(uploadFileName)){
			result.put("status","error");
			result.put("msg","上传图片名称不能为空！");
			return result;
		}
		
		if(uploadFileName.lastIndexOf(".") == -1){
			result.put("status","error");
			result.put("msg","图片格式不正确！");
			return result;
		}
		// The extension is the text after the last dot: "photo.final.PNG" gives "PNG", which is
		// lower-cased and looked up as "|png|". The bars stop a partial match such as "pn".
		String ext = uploadFileName.substring(uploadFileName.lastIndexOf(".") + 1, uploadFileName.length());
		if (IMAGE_SUFFIXS.indexOf("|" + ext.toLowerCase() + "|") == -1) {

			result.put("status","error");
			result.put("msg","图片格式不正确！");
			return result;
		}

		String contentType = multiFile.getContentType();
		// Both the declared MIME type and the extension must match, and the content must then
		// decode as an image.
		if(!StringUtils.isEmpty(contentType) && IMAGE_TYPES.contains(contentType.trim().toLowerCase())){
			BufferedImage bufferedImage;
			try (InputStream inputStream = multiFile.getInputStream()) {
				// ImageIO.read returns null when no registered reader recognizes the data.
				// Try-with-resources closes this stream before transferTo saves the upload.
				bufferedImage = ImageIO.read(inputStream);
			}
			// 内容不是可读的图片
			if (bufferedImage == null) {
				result.put("status","error");
				result.put("msg","图片格式不正确！");
				return result;
			}
			
			File file = null;
			// For module "news" this gives "/news/" followed by year, month and day, each followed
			// by "/". The trailing slash lets a file name or clip key be appended directly.
			String uploadDir = "/"+moduleName + new SimpleDateFormat("/yyyy/MM/dd/").format(createdDate);

			// Canonical paths resolve "..", so a module name or file name that would leave the
			// upload root or the day directory is rejected before anything is deleted or written.
			if (!isInDirectory(NEW_FILE_UPLOAD_PATH, new File(NEW_FILE_UPLOAD_PATH + uploadDir))
					|| (StringUtils.isNotEmpty(fileName) && !isInDirectory(NEW_FILE_UPLOAD_PATH + uploadDir, new File(NEW_FILE_UPLOAD_PATH + uploadDir + fileName)))) {
				result.put("status","error");
				result.put("msg","参数不正确！");
				return result;
			}

			// 删除原来的图片，根据图片名称进行判断，以确定是否重新上传的，如果原先图片名称存在，则覆盖原来的图片，并删除
			// 图片如：4f292a86005c483b916ee4c6155a97e8-100-200.png
			if (StringUtils.isNotEmpty(fileName) && fileName.split("-").length == 3 && fileName.split("\\.").length==2) {

				// 删除截取图片
				if(imageClipsJsonData.containsKey(moduleName)){
					
					// This block runs only when fileName has exactly three dash-separated parts
					// and one dot, the shape of a name this method produced earlier.
					JSONObject moduleDefine = imageClipsJsonData.get(moduleName);
					
					if(moduleDefine != null){
						
						Iterator it = moduleDefine.keys();
						while(it.hasNext()){
							// For clip key "small" the path is <day dir>small/<fileName>, because
							// uploadDir already ends with "/".
							file = new File(NEW_FILE_UPLOAD_PATH + uploadDir + it.next() + "/" +fileName);
							if(file.exists()){
								file.delete();
							}
						}
					}
				}
				
				// 删除原图片
				file = new File(NEW_FILE_UPLOAD_PATH + uploadDir + fileName);
				// The old original is deleted first, because the new name changes whenever the
				// dimensions or extension change.
				if (file.exists()) {
					file.delete();
				}

				// Example: the old name is "abc-100-200.png" and the new image is a 300x150 JPEG,
				// so the result is "abc-300-150.jpg". Only the id before the first dash is kept.
				// This branch creates no directory, so the day directory must already exist for
				// createdDate.
				fileName = fileName.split("-")[0] + "-" + bufferedImage.getWidth()+"-" + bufferedImage.getHeight() + "." + ext.toLowerCase();
				
			}else{
				// 重新生成文件名
				file = new File(NEW_FILE_UPLOAD_PATH + uploadDir);
		
				if (!file.exists()) {
					// mkdirs creates the module, year, month and day levels in one call.
					file.mkdirs();
				}
				fileName = UUID.randomUUID().toString().replaceAll("-", "") + "-" + bufferedImage.getWidth() +"-" + bufferedImage.getHeight() + "." + ext.toLowerCase();
				
			}

			// 文件
			file = new File(NEW_FILE_UPLOAD_PATH + uploadDir + fileName);
			// This is the final containment check on the exact file about to be written.
			if (!isInDirectory(NEW_FILE_UPLOAD_PATH + uploadDir, file)) {
				result.put("status","error");
				result.put("msg","参数不正确！");
				return result;
			}

			multiFile.transferTo(file);

			result.put("status","success");
			result.put("msg","图片上传成功！");
			result.put("fileName",fileName);
			result.put("fileSize",String.valueOf(fileSize));
			// filePath is relative to NEW_FILE_UPLOAD_PATH, for example "/news/…/<name>", and is
			// the value to keep for later re-uploads and downloads.
			result.put("filePath",uploadDir+fileName);
			return result;
		}else{
			// Reached when the MIME type is empty or is not one of IMAGE_TYPES.
			result.put("status","error");
			result.put("msg","图片格式不正确！");
			return result;
		}
	}
	
	
	/**
	 * 上传文件，并返回文件
	 * @param multiFile 文件数据
	 * @param moduleName 存放模块名称
	 * @param createdDate 上传日期
	 * @param fileName 原始的数据库保存名称（如果如：4f292a86005c483b916ee4c6155a97e8.png）文件名一样，则覆盖
	 * @param suffixs 文件格式
	 * @return Map<String,String> (status：success，error)
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Map<String,String> uploadFileFormatYearMonth(MultipartFile multiFile, String moduleName, Date createdDate, String fileName, String suffixs) throws IllegalStateException, IOException{

		Map<String,String> result = new HashMap<String, String>();
		
		if (multiFile == null) {
			return null;
		}

		if (multiFile.getSize() == 0) {
			return null;
		}

		if(StringUtils.isEmpty(moduleName)|| createdDate==null ){
			
			result.put("status","error");
			result.put("msg","参数不正确！");
			return result;
		}
		String uploadFileName = multiFile.getOriginalFilename();

		long fileSize = multiFile.getSize();
		if (fileSize > FILE_SIZE) {

			result.put("status","error");
			result.put("msg","上传文件超过5M！");
			return result;
		}
		
		if(StringUtils.isEmpty(moduleName)){
			result.put("status","error");
			result.put("msg","模块名称不能为空！");
			return result;
		}
		// suffixs uses the bar-delimited form, such as "|pdf|doc|"; isBlank also rejects a value
		// made only of whitespace.
		if(StringUtils.isBlank(suffixs)){
			result.put("status","error");
			result.put("msg","文件后缀定义不正确！");
			return result;
		}
		if(StringUtils.isEmpty(uploadFileName)){
			result.put("status","error");
			result.put("msg","上传文件名称不能为空！");
			return result;
		}
		
		if(uploadFileName.lastIndexOf(".") == -1){
			result.put("status","error");
			result.put("msg","文件格式不正确！");
			return result;
		}
		String ext = uploadFileName.substring(uploadFileName.lastIndexOf(".") + 1, uploadFileName.length());
		if (suffixs.indexOf("|" + ext.toLowerCase() + "|") == -1) {

			result.put("status","error");
			result.put("msg","文件格式不正确！");
			return result;
		}

		File file = null;
		String uploadDir = "/"+moduleName + new SimpleDateFormat("/yyyy/MM/dd/").format(createdDate);

		if (!isInDirectory(NEW_FILE_UPLOAD_PATH, new File(NEW_FILE_UPLOAD_PATH + uploadDir))
				|| (StringUtils.isNotEmpty(fileName) && !isInDirectory(NEW_FILE_UPLOAD_PATH + uploadDir, new File(NEW_FILE_UPLOAD_PATH + uploadDir + fileName)))) {
			result.put("status","error");
			result.put("msg","参数不正确！");
			return result;
		}

		// An empty fileName gets a new random name; otherwise the stem of the earlier name is kept
		// and the old file is deleted.
		if(StringUtils.isEmpty(fileName)){
			// 重新生成文件名
			file = new File(NEW_FILE_UPLOAD_PATH + uploadDir);
	
			if (!file.exists()) {
				file.mkdirs();
			}
			fileName = UUID.randomUUID().toString().replaceAll("-", "") + "." + ext.toLowerCase();
		}else{
			// 如果文件存在就删除
			file = new File(NEW_FILE_UPLOAD_PATH + uploadDir+fileName);
			if(file.exists()){
				file.delete();
			}
			// Example: the earlier name "abc.doc" and an upload "x.PDF" give "abc.pdf". fileName
			// must contain a dot, or substring(0, -1) throws. This branch creates no directory.
			fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "." + ext.toLowerCase();
		}
		
		// 文件
		file = new File(NEW_FILE_UPLOAD_PATH + uploadDir + fileName);
		if (!isInDirectory(NEW_FILE_UPLOAD_PATH + uploadDir, file)) {
			result.put("status","error");
			result.put("msg","参数不正确！");
			return result;
		}
		multiFile.transferTo(file);

		result.put("status","success");
		result.put("msg","文件上传成功！");
		result.put("fileName",fileName);
		result.put("fileSize",String.valueOf(fileSize));
		// The path is relative to NEW_FILE_UPLOAD_PATH, like the image method's result.
		result.put("filePath",uploadDir+fileName);
		return result;
	}
	
	/**
	 * 判断图片是否上传成功，true 成功，false 失败
	 * @param uploadResult
	 * @return true 成功，false 失败
	 */
	public static boolean isUploadSuccess(Map<String,String> uploadResult){
		
		// Returns true only for a non-null map whose status is exactly "success".
		if(uploadResult==null){
			return false;
		}else if("success".equals(uploadResult.get("status"))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 上传文件，type为1时文件被放到以日期命名的文件夹
	 * @param multiFile MultipartFile
	 * @param dir 文件存放目录
	 * @param type 0不以日期分类，1以日期分类，此处为int
	 * @param suffixs 文件格式定义，如：|jpg|gif|png|
	 * @throws IllegalStateException
	 * @throws IOException
	 * @return 文件的相对路径 如：/product/20141224/xxxxx.png,/product/xxxxx.png,  null 文件大小不符，# 文件格式不正确
	 */
	@Deprecated
	public static String getUploadPath(MultipartFile multiFile, String dir ,int type,String suffixs) throws IllegalStateException, IOException {
		// Uses fileUploadPath itself as the root, not the "/upload" subfolder used by the newer
		// methods.
		return getUploadPath(fileUploadPath,multiFile, dir ,type, suffixs);
	}

	/**
	 * 上传文件，type为1时文件被放到以日期命名的文件夹
	 * @param uploadPath 上传路径
	 * @param multiFile MultipartFile
	 * @param dir 文件存放目录
	 * @param type 0不以日期分类，1以日期分类，此处为int
	 * @param suffixs 文件格式定义，如：|jpg|gif|png|
	 * @throws IllegalStateException
	 * @throws IOException
	 * @return 文件的相对路径 如：/product/20141224/xxxxx.png,/product/xxxxx.png,  null 文件大小不符，# 文件格式不正确
	 */
	@Deprecated
	public static String getUploadPath(String uploadPath, MultipartFile multiFile, String dir ,int type,String suffixs) throws IllegalStateException, IOException {
		
		if (multiFile == null) {
			return null;
		}

		if (multiFile.getSize() == 0) {
			return null;
		}

		// An oversized file returns null, just like a missing or empty one; "#" is returned only
		// for name, extension or path problems.
		if (multiFile.getSize() > FILE_SIZE) {
			return null;
		}
		
		String fileName = multiFile.getOriginalFilename();
		if(fileName==null || "".equals(fileName) || fileName.lastIndexOf(".") ==-1){
			return "#";
		}
		
		String ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
		if(suffixs.indexOf("|"+ext.toLowerCase()+"|") == -1){
			
			return "#";
		}

		// Only dir is checked here; the generated file name contains no path characters.
		if (!isInDirectory(uploadPath, new File(uploadPath + dir))) {
			return "#";
		}

		String fname = UUID.randomUUID().toString().replaceAll("-", "")+"."+ext.toLowerCase();
		File file = null;
		String fileRelativePath = null;
		// type 0 gives dir/name and type 1 gives dir/yyyyMMdd/name. Any other value leaves file
		// null, so nothing is written and null is returned.
		if(type==0){
			
			file = new File(uploadPath + dir);
	
			if(!file.exists()){
				file.mkdirs();
			}
			fileRelativePath = dir+"/"+fname;
			file = new File(uploadPath + fileRelativePath);
		}else if(type ==1){
			
			// The folder date is the current date at upload time, not one supplied by the caller.
			String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
			file = new File(uploadPath + dir+"/"+dateStr);
	
			if(!file.exists()){
				file.mkdirs();
			}
			fileRelativePath = dir+"/"+dateStr+"/"+fname;
			file = new File(uploadPath + fileRelativePath);
		}
		
		if(file!=null){
			multiFile.transferTo(file);
		}

		return fileRelativePath;
	}
	
	/**
	 * 上传文件到指定的完整路径，已存在则覆盖
	 * @param multiFile MultipartFile
	 * @param fullPath 文件完整路径
	 * @param suffixs 文件格式定义，如：|jpg|gif|png|
	 * @throws IllegalStateException
	 * @throws IOException
	 * @return 文件的相对路径 如：/product/20141224.png,/product.png,  null 文件大小不符，# 文件格式不正确
	 */
	@Deprecated
	public static String getUploadPath(MultipartFile multiFile, String fullPath,String suffixs) throws IllegalStateException, IOException {
		return getUploadPath(fileUploadPath,multiFile, fullPath, suffixs);
	}

	
	/**
	 * 上传文件到指定的完整路径，已存在则覆盖
	 * @param uploadPath 文件上传路径
	 * @param multiFile MultipartFile
	 * @param fullPath 文件完整路径
	 * @param suffixs 文件格式定义，如：|jpg|gif|png|
	 * @throws IllegalStateException
	 * @throws IOException
	 * @return 文件的相对路径 如：/product/20141224.png,/product.png,  null 文件大小不符，# 文件格式不正确
	 */
	@Deprecated
	public static String getUploadPath(String uploadPath, MultipartFile multiFile, String fullPath,String suffixs) throws IllegalStateException, IOException {
		
		if (multiFile == null) {
			return null;
		}

		if (multiFile.getSize() == 0) {
			return null;
		}

		if (multiFile.getSize() > FILE_SIZE) {
			return null;
		}
		
		String fileName = multiFile.getOriginalFilename();
		// fullPath must contain a dot, but the extension that is checked comes from the uploaded
		// name; the file is stored under fullPath exactly as given.
		if(fileName==null || "".equals(fileName) || fileName.lastIndexOf(".") ==-1 || StringUtils.isEmpty(fullPath) || (StringUtils.isNotEmpty(fullPath) && fullPath.lastIndexOf(".")==-1)){
			return "#";
		}
		
		
		String ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
		if(suffixs.indexOf("|"+ext.toLowerCase()+"|") == -1){
			
			return "#";
		}
		
		if (!isInDirectory(uploadPath, new File(uploadPath + fullPath))) {
			return "#";
		}
		
		// The parent directory is everything before the last "/". fullPath must contain a "/", or
		// substring(0, -1) throws.
		File file = new File(uploadPath + fullPath.substring(0, fullPath.lastIndexOf("/")));
		if(!file.exists()){
			file.mkdirs();
		}
		
		file = new File(uploadPath + fullPath);

		if(file!=null){
			if(file.exists()){
				// Any existing file is deleted before the new one is written, so the upload
				// replaces it.
				file.delete();
			}
			multiFile.transferTo(file);
		}

		return fullPath;
	}

	/**
	 * Canonical paths resolve "." and ".." and symbolic links before comparing. An empty base
	 * stands for the filesystem root. Adding the separator to the prefix stops base "/data/upload"
	 * from matching "/data/upload2", and the base itself counts as inside.
	 */
	private static boolean isInDirectory(String basePath, File file) throws IOException {
		String base = new File(StringUtils.isEmpty(basePath) ? File.separator : basePath).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
}
