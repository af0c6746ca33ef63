/*
 * Identifies a JPEG, PNG, GIF or BMP image from the leading bytes of a buffer and records its type
 * and pixel size in an ImageMetadata. extractor tries the four is* signature checks in turn. The
 * first match sets the type and reads the size: through the metadata-extractor library for JPEG,
 * and through toInt (big-endian) or toRevertInt (little-endian) at fixed offsets for the other
 * three. main is a manual check that reads the start of four local files.
 */
package toolbox.ps.utils.imageExtractor;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.jpeg.JpegDirectory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MetadataExtractor {

	public static void main(String argv[]) throws Exception {
		// jpg
		File file = new File(
				"C:/Documents and Settings/sampleuser/My Documents/My Pictures/4c10d747g790bc522442f.jpg");
		// Only the first 10 KB of this file, and 1 KB of the later files, is read; any bytes a
		// short read does not fill stay zero.
		byte[] b = new byte[1024 * 10];
		InputStream in = new FileInputStream(file);
		in.read(b);
		in.close();
		ImageMetadata meta = extractor(b);
		System.out.println(meta.getImageType() + "\t" + meta.getWidth() + "x"
				+ meta.getHeight());

		// png
		file = new File(
				"C:/Documents and Settings/sampleuser/My Documents/My Pictures/0a8504c9f779a8f46b37e1a.PNG");
		b = new byte[1024];
		in = new FileInputStream(file);
		in.read(b);
		in.close();
		System.out.println(MetadataExtractor.isPNG(b));
		meta = extractor(b);
		System.out.println(meta.getImageType() + "\t" + meta.getWidth() + "x"
				+ meta.getHeight());

		// gif
		file = new File(
				"C:/Documents and Settings/sampleuser/My Documents/My Pictures/gif005.gif");
		b = new byte[1024];
		in = new FileInputStream(file);
		in.read(b);
		in.close();
		System.out.println(MetadataExtractor.isGIF(b));
		meta = extractor(b);
		System.out.println(meta.getImageType() + "\t" + meta.getWidth() + "x"
				+ meta.getHeight());

		System.out.println(false);

		// bmp
		file = new File(
				"C:/Documents and Settings/sampleuser/My Documents/My Pictures/0bccb9decb3ea775cdbf1acb.bmp");
		b = new byte[1024];
		in = new FileInputStream(file);
		in.read(b);
		in.close();
		System.out.println(MetadataExtractor.isBMP(b));
		meta = extractor(b);
		System.out.println(meta.getImageType() + "\t" + meta.getWidth() + "x"
				+ meta.getHeight());

	}

	/**
	 * Returns null when no signature matches. The first bytes tested (0xFF, 0x89, 0x47, 0x42) all
	 * differ, so at most one branch applies. If the buffer is too short for the size fields, only
	 * the type is set.
	 */
	public static ImageMetadata extractor(byte[] data) {

		ImageMetadata meta = new ImageMetadata();
		// JPEG
		if (isJPEG(data)) {
			meta.setImageType("jpg");
			// Any exception while reading JPEG metadata is swallowed, leaving type "jpg" with
			// width and height unset.
			try {
				com.drew.metadata.Metadata metadata = JpegMetadataReader
						.readMetadata(new ByteArrayInputStream(data));

				JpegDirectory jd = metadata
						.getDirectory(JpegDirectory.class);
				meta.setHeight(jd.getImageHeight());
				meta.setWidth(jd.getImageWidth());
			} catch (Exception e) {
			}
			return meta;
		}
		if (isPNG(data))// PNG
		{
			meta.setImageType("png");
			// Offsets 18-19 and 22-23 are read big-endian, so 24 bytes are needed; 0x01 0x2C at
			// 18-19 gives width 300.
			if (data.length >= 24) {
				int width = toInt(data, 18, 20);
				int height = toInt(data, 22, 24);
				meta.setHeight(height);
				meta.setWidth(width);
			}
			return meta;
		}
		if (isGIF(data))// GIF
		{
			meta.setImageType("gif");
			// Offsets 6-7 and 8-9 are read little-endian; 0x2C 0x01 at 6-7 gives width 300.
			if (data.length >= 10) {
				int width = toRevertInt(data, 6, 8);
				int height = toRevertInt(data, 8, 10);
				meta.setHeight(height);
				meta.setWidth(width);
			}
			return meta;
		}
		if (isBMP(data)) // BMP
		{
			meta.setImageType("bmp");
			// Reads four-byte little-endian fields at 18-21 and 22-25; a value with its top bit
			// set comes out negative.
			if (data.length >= 26) {
				int width = toRevertInt(data, 18, 22);
				int height = toRevertInt(data, 22, 26);
				meta.setHeight(height);
				meta.setWidth(width);
			}
			return meta;
		}

		return null;
	}

	/**
	 * Shifts each byte in as the new low byte, so bytes[offset] ends up most significant;
	 * {0x01,0x00} gives 256.
	 */
	public static int toInt(byte[] bytes, int offset, int endset) {
		int num = 0;
		for (int i = offset; i < endset; i++) {
			num <<= 8;
			num |= (bytes[i] & 0xff);
		}
		return num;
	}

	/**
	 * Walks from endset-1 down to offset, so bytes[offset] ends up least significant; {0x2C,0x01}
	 * gives 0x012C = 300.
	 */
	public static int toRevertInt(byte[] bytes, int offset, int endset) {
		int num = 0;
		for (int i = endset - 1; i >= offset; i--) {
			num <<= 8;
			num |= (bytes[i] & 0xff);
		}
		return num;
	}

	/**
	 * Each is* check masks with 0xFF so that signed bytes compare correctly against values above
	 * 0x7F. Each returns false for arrays shorter than the bytes it reads.
	 */
	public static boolean isJPEG(byte[] data) {
		if (data.length < 2)
			return false;

		int firstByte = 0x000000FF & data[0];
		int secondByte = 0x000000FF & data[1];
		if (firstByte != 0xFF)
			return false;
		return secondByte == 0xD8;
	}

	public static boolean isPNG(byte[] data) {
		if (data.length < 4)
			return false;

		int firstByte = 0x000000FF & data[0];
		int secondByte = 0x000000FF & data[1];
		int thirdByte = 0x000000FF & data[2];
		int fourthByte = 0x000000FF & data[3];
		if (firstByte != 0x89)
			return false;
		if (secondByte != 0x50)
			return false;
		if (thirdByte != 0x4E)
			return false;
		return fourthByte == 0x47;
	}

	public static boolean isGIF(byte[] data) {
		if (data.length < 4)
			return false;

		int firstByte = 0x000000FF & data[0];
		int secondByte = 0x000000FF & data[1];
		int thirdByte = 0x000000FF & data[2];
		int fourthByte = 0x000000FF & data[3];
		if (firstByte != 0x47)
			return false;
		if (secondByte != 0x49)
			return false;
		if (thirdByte != 0x46)
			return false;
		return fourthByte == 0x38;
	}

	public static boolean isBMP(byte[] data) {
		if (data.length < 2)
			return false;

		int firstByte = 0x000000FF & data[0];
		int secondByte = 0x000000FF & data[1];
		if (firstByte != 0x42)
			return false;
		return secondByte == 0x4D;
	}

}
