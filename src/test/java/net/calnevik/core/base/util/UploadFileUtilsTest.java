/*
 * Drives the image and file upload helpers on disk with a fixed date. It checks the returned
 * fileName and filePath, where each file lands, that passing an earlier name replaces that file,
 * and what each bad input gives. The deprecated getUploadPath forms take no date, so they are
 * checked against today.
 */
package net.calnevik.core.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Uploads into dated folders under file.uploadPath (target/files) with the checks on size, type
 * and path.
 */
public class UploadFileUtilsTest {

	private final Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2014-12-24");

	/**
	 * SimpleDateFormat.parse throws the checked ParseException from the field initializer above,
	 * so Java requires every constructor to declare it; that is why this empty constructor exists.
	 */
	public UploadFileUtilsTest() throws Exception {
	}

	private static MockMultipartFile png(String name, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real encoded PNG of the requested size, so the helper can read its width and height
		// into the name (3x2 gives the -3-2 suffix).
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return new MockMultipartFile("file", name, "image/png", out.toByteArray());
	}

	private static MockMultipartFile file(String name, int size) {
		// All-zero bytes with a non-image content type: enough for the size and extension checks,
		// but not a readable image.
		return new MockMultipartFile("file", name, "application/octet-stream", new byte[size]);
	}

	@Test
	public void imageAndFileLandInTheDatedFolder() throws Exception {
		Map<String, String> result = UploadFileUtils.uploadImageFormatYearMonth(png("a.PNG", 3, 2), "news", day, null);
		assertTrue(UploadFileUtils.isUploadSuccess(result));
		String name = result.get("fileName");
		// The name is 32 lowercase hex characters, then -width-height, with the extension
		// lower-cased: a.PNG at 3x2 gives ...-3-2.png.
		assertTrue(name, name.matches("[0-9a-f]{32}-3-2\\.png"));
		assertEquals("/news/2014/12/24/" + name, result.get("filePath"));
		File first = new File("target/files/upload/news/2014/12/24/" + name);
		assertTrue(first.exists());

		// the named image is replaced, and its new name carries the new size
		result = UploadFileUtils.uploadImageFormatYearMonth(png("b.png", 5, 4), "news", day, name);
		// Passing the earlier name keeps its 32-character stem, rebuilds the suffix from the new
		// 5x4 image and deletes the old file.
		assertEquals(name.substring(0, 32) + "-5-4.png", result.get("fileName"));
		assertFalse(first.exists());
		assertTrue(new File("target/files/upload/news/2014/12/24/" + result.get("fileName")).exists());

		name = UploadFileUtils.uploadFileFormatYearMonth(file("doc.pdf", 10), "docs", day, null, "|pdf|txt|").get("fileName");
		assertTrue(name, name.matches("[0-9a-f]{32}\\.pdf"));
		first = new File("target/files/upload/docs/2014/12/24/" + name);
		assertTrue(first.exists());
		// Replacement works across extensions: the .pdf is removed and its stem is reused with the
		// lower-cased .txt.
		result = UploadFileUtils.uploadFileFormatYearMonth(file("doc.TXT", 10), "docs", day, name, "|pdf|txt|");
		assertEquals(name.substring(0, 32) + ".txt", result.get("fileName"));
		assertFalse(first.exists());
	}

	@Test
	public void wrongTypeSizeOrPathIsRefused() throws Exception {
		assertEquals("图片格式不正确！", UploadFileUtils.uploadImageFormatYearMonth(file("a.txt", 10), "news", day, null).get("msg"));
		assertEquals("图片格式不正确！", UploadFileUtils.uploadImageFormatYearMonth(file("a.png", 10), "news", day, null).get("msg"));
		// The type header alone is not enough: image/png bytes that do not decode are also
		// refused.
		assertEquals("图片格式不正确！", UploadFileUtils.uploadImageFormatYearMonth(new MockMultipartFile("file", "a.png", "image/png", new byte[10]), "news", day, null).get("msg"));
		// 4096 zero bytes named .png get the size message, not the format message. So size is
		// checked before content, and the configured limit here is under 4096 bytes.
		assertEquals("上传图片超过5M！", UploadFileUtils.uploadImageFormatYearMonth(file("a.png", 4096), "news", day, null).get("msg"));
		// Parent-directory segments in the folder, or in the name to replace, are refused.
		assertEquals("参数不正确！", UploadFileUtils.uploadImageFormatYearMonth(png("a.png", 3, 2), "../..", day, null).get("msg"));
		assertEquals("参数不正确！", UploadFileUtils.uploadFileFormatYearMonth(file("a.pdf", 10), "docs", day, "../../x.pdf", "|pdf|").get("msg"));
		assertEquals("文件格式不正确！", UploadFileUtils.uploadFileFormatYearMonth(file("a.exe", 10), "docs", day, null, "|pdf|").get("msg"));
		// An empty upload gives null rather than a map with a message.
		assertNull(UploadFileUtils.uploadFileFormatYearMonth(file("a.pdf", 0), "docs", day, null, "|pdf|"));
	}

	@Test
	public void deprecatedUploadPathForms() throws Exception {
		// This form builds a yyyyMMdd folder from today's date directly under target/files, with
		// no upload segment and no size in the name.
		String path = UploadFileUtils.getUploadPath(file("a.txt", 10), "/product", 1, "|txt|");
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(path, path.matches("/product/" + today + "/[0-9a-f]{32}\\.txt"));
		assertTrue(new File("target/files" + path).exists());
		// The three-argument form writes to exactly the path given and returns that path
		// unchanged.
		assertEquals("/product/logo.txt", UploadFileUtils.getUploadPath(file("a.txt", 10), "/product/logo.txt", "|txt|"));
		assertTrue(new File("target/files/product/logo.txt").exists());
		// A bad extension or a traversal path gives #, while an oversized file gives null.
		assertEquals("#", UploadFileUtils.getUploadPath(file("a.exe", 10), "/product", 0, "|txt|"));
		assertEquals("#", UploadFileUtils.getUploadPath(file("a.txt", 10), "/../../x.txt", "|txt|"));
		assertNull(UploadFileUtils.getUploadPath(file("a.txt", 4096), "/product", 0, "|txt|"));
	}
}
