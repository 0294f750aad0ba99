/*
 * Extracts GPS data from a video file by combining the parser's atom tree with direct reads on a
 * RandomAccessFile. getGpsData opens source. For an MP4 it returns the raw payload of a trailing
 * "gps " atom. For a MOV it follows the first audio track to a table of record offsets and decodes
 * each record into an RMCInfo through the small read helpers, which all advance the shared file
 * pointer. readBytes, getValidString and hexStringToString chain together to turn a stored marker
 * into text that is tested against each entry of latLongKeys. The result decides whether
 * coordinates are read as 20 or 4 bytes.
 */
package com.norvatra.parser.tools;

import com.norvatra.parser.Atom;
import com.norvatra.parser.ContainerAtom;
import com.norvatra.parser.File;
import com.norvatra.parser.InvalidFormatException;
import com.norvatra.parser.Movie;
import com.norvatra.parser.StsdAtom;
import com.norvatra.parser.Track;
import com.norvatra.parser.UnknownAtom;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import unnamed.CipherUtil;

/**
 * Singleton that reads GPS records from video files. State outlives a call: source is opened and
 * closed in each getGpsData call, but isEncrypted and latLongKey are kept once set, so the key
 * search runs only until a key first matches.
 */
public class GpsSolver {
	/**
	 * The only instance; the private constructor leaves getInstance as the way in, so every caller
	 * shares source, isEncrypted and latLongKey.
	 */
	private static final GpsSolver INSTANCE = new GpsSolver();

	/**
	 * Open only inside getGpsData; the read helpers and readBytes all read from it and move its
	 * file pointer, so their call order decides which bytes each one gets.
	 */
	RandomAccessFile source;
	/**
	 * Text that a matching key must decrypt the stored marker to.
	 */
	private String PLAINCODE = "samplevendor";
	private boolean isEncrypted = false;
	/**
	 * Stays empty until a key in latLongKeys matches.
	 */
	private String latLongKey = "";
	/**
	 * Tried in array order; the first one whose decryption equals PLAINCODE is kept.
	 */
	private String latLongKeys[] = new String[] { "samplevendor gps", "customer aa gps", "customer bb gps",
			"customer cc gps", "customer dd gps", "customer ee gps", "customer ff gps", "customer gg gps",
			"customer hh gps", "customer ii gps", "customer jj gps", "customer kk gps", "customer ll gps",
			"customer mm gps", "customer nn gps", "customer oo gps", "customer pp gps", "customer qq gps",
			"customer rr gps", "customer ss gps" };

	private GpsSolver() {

	}

	/**
	 * Two lowercase hex digits per byte, so the output is twice src.length long, e.g. {0x0A, -1}
	 * gives "0aff"; null or empty input gives null rather than an empty string.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Reads four bytes as a little-endian IEEE 754 float: e.g. bytes 00 00 80 3f become
	 * "3f800000", which is 1.0. On IOException it returns 0.
	 */
	private float getFloat(RandomAccessFile source) {
		byte b[] = new byte[4];
		float x = 0;
		try {
			source.read(b);
			StringBuilder stringBuilder = new StringBuilder();
			// little-endian: read the bytes back to front
			for (int j = 3; j >= 0; j--) {
				stringBuilder.append(Integer.toHexString(b[j] & 0xff).length() < 2
						? "0" + Integer.toHexString(b[j] & 0xff) : Integer.toHexString(b[j] & 0xff));

			}
			System.out.println(stringBuilder.toString());
			x = Float.intBitsToFloat(Integer.parseInt(stringBuilder.toString(), 16));

		} catch (IOException e) {
			e.printStackTrace();
			return x;
		}
		return x;
	}

	/**
	 * Reads 20 bytes in file order and returns them as 40 hex characters; used for an encrypted
	 * coordinate.
	 */
	private String getEncryptedHexString(RandomAccessFile source) {
		byte b[] = new byte[20];
		try {
			source.read(b);
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < 20; i++) {
				stringBuilder.append(Integer.toHexString(b[i] & 0xff).length() < 2
						? "0" + Integer.toHexString(b[i] & 0xff) : Integer.toHexString(b[i] & 0xff));

			}
			System.out.println(stringBuilder.toString());
			return stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Like getEncryptedHexString but for 4 bytes, giving 8 characters; used for an unencrypted
	 * coordinate.
	 */
	private String getHexString(RandomAccessFile source) {
		byte b[] = new byte[4];
		try {
			source.read(b);
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				stringBuilder.append(Integer.toHexString(b[i] & 0xff).length() < 2
						? "0" + Integer.toHexString(b[i] & 0xff) : Integer.toHexString(b[i] & 0xff));

			}
			System.out.println(stringBuilder.toString());
			return stringBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static GpsSolver getInstance() {
		return INSTANCE;
	}

	/**
	 * Joins the hex of the four bytes, last byte first, and parses the result as base 16, e.g.
	 * bytes 0c 00 00 00 give "000c", which is 12. Returns -1 on IOException.
	 */
	private Integer getInt(RandomAccessFile source) {
		byte b[] = new byte[4];
		try {
			source.read(b);
			StringBuilder stringBuilder = new StringBuilder();
			for (int h = b.length - 1; h >= 0; h--) {
				stringBuilder.append(Integer.toHexString(b[h] & 0xFF));
			}
			System.out.println(stringBuilder.toString());
			return Integer.parseInt(stringBuilder.toString(), 16);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * One byte turned into a one-character String using the platform charset.
	 */
	private String getLocationFlag(RandomAccessFile source) {
		byte b[] = new byte[1];
		try {
			source.read(b);
			return new String(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object getGpsData(String path) {

		try {
			// Opened before parsing so the MOV branch can seek to absolute offsets; the finally
			// block closes it on every exit path.
			source = new RandomAccessFile(path, "r");
			Movie movie = new File(path).getMovie();
			if (movie == null) {
				return null;
			}
			ContainerAtom moov = movie.getMoovAtom();
			// The branch is chosen by extension alone; any other extension falls through to null.
			if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
				Atom lastAtom = moov.getChild(moov.getChildrenCount() - 1);
				// atom type "gps "
				if (lastAtom.getType() == 0x67707320) {
					byte gps[] = lastAtom.getPayload();
					// The payload is copied to index 4 of an array 7 bytes longer, so the result
					// has four zero bytes before it and three after.
					byte realGps[] = new byte[gps.length + 7];
					System.arraycopy(gps, 0, realGps, 4, gps.length);
					return realGps;
				} else {
					return null;
				}
			} else if (path.endsWith(".mov") || path.endsWith(".MOV")) {
				Track tracks[] = movie.getTracks();
				ContainerAtom trak = null;
				// Only the first Audio track is used; if there is none, the result is null.
				for (int i = 0; i < tracks.length; i++) {
					if (tracks[i].getType().toString().equals("Audio")) {
						trak = tracks[i].getTrakAtom();
						break;
					}
				}
				if (trak == null) {
					return null;
				}
				// Children are taken by fixed position (mdia, minf, stbl, then stsd and the fifth
				// stbl child), so these indexes must match the file's atom order.
				ContainerAtom mdia = (ContainerAtom) trak.getChild(1);
				ContainerAtom minf = (ContainerAtom) mdia.getChild(2);
				ContainerAtom stbl = (ContainerAtom) minf.getChild(3);
				StsdAtom stsd = (StsdAtom) stbl.getChild(0);
				byte stsdPayload[] = stsd.getPayload();
				System.out.println("stsd type:" + stbl.getType());
				for (int i = 0; i < stsdPayload.length; i++) {
					System.out.println("stsd:" + Integer.toHexString(stsdPayload[i] & 0xff));
				}
				UnknownAtom freeAtom = (UnknownAtom) stbl.getChild(4);
				byte freePayload[] = freeAtom.getPayload();
				// The first 8 bytes of that atom's payload are skipped; the rest is the offset
				// table.
				int tableLength = freePayload.length - 8;
				byte freeGpsByte[] = new byte[tableLength];
				System.arraycopy(freePayload, 8, freeGpsByte, 0, tableLength);
				System.out.println(tableLength);
				for (int i = 0; i < tableLength; i++) {
					System.out.println(Integer.toHexString(freeGpsByte[i] & 0xff));
				}
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < tableLength; i++) {
					String hv = Integer.toHexString(freeGpsByte[i] & 0xFF);
					if (hv.length() < 2) {
						hv = "0" + hv;
					}
					stringBuilder.append(hv);
				}
				int len = 0;
				// Each byte adds two hex characters, so this holds when tableLength is a multiple
				// of 4; e.g. 12 bytes give 24 characters and 3 entries. Otherwise len stays 0 and
				// an empty list is returned.
				if (stringBuilder.length() % 8 == 0) {
					len = stringBuilder.length() / 8;
				}
				ArrayList<String> data = new ArrayList<String>();
				if (len != 0) {
					for (int i = 0; i < len; i++) {
						data.add(stringBuilder.substring(8 * i, 8 * (i + 1)));
					}

				}
				byte stsdByte[] = stsd.getPayload();
				StringBuilder sb = new StringBuilder("");
				for (int i = 0; i < stsdByte.length; i++) {
					if (Integer.toHexString(stsdByte[i] & 0xFF).length() < 2) {
						sb.append("0" + Integer.toHexString(stsdByte[i] & 0xFF));
					} else {
						sb.append(Integer.toHexString(stsdByte[i] & 0xFF));
					}

				}

				// These are three 16-bit fields taken from the sample description hex, at
				// characters 56–59, 60–63 and 72–75: the channel count, the sample size in bits and
				// the whole part of the sample rate.
				String channelsHex = sb.substring(56, 60);
				String bitsHex = sb.substring(60, 64);
				String rateHex = sb.substring(72, 76);
				int channels = Integer.parseInt(channelsHex, 16);
				int bits = Integer.parseInt(bitsHex, 16);
				int rate = Integer.parseInt(rateHex, 16);
				// Integer division truncates at each step, e.g. channels=2, bits=16, rate=8000 gives
				// 256000/8=32000, then /1000=32, then *1024=32768.
				int recordBase = rate * channels * bits / 8 / 1000 * 1024;
				System.out.println("c:" + channels + ",b:" + bits + ",r:" + rate + ",size:" + recordBase);
				ArrayList<Object> RMCListData = new ArrayList<Object>();
				for (int i = 0; i < data.size(); i++) {
					RMCInfo rmc = new RMCInfo();
					// Each table entry is an offset from recordBase.
					int recordStart = recordBase + Integer.parseInt(data.get(i), 16);
					System.out.println("freeGps 地址:" + recordStart);
					// Runs only until a key matches; after that the match holds for later records
					// and later calls too.
					if (!isEncrypted) {
						// find the key that decrypts the stored marker to the known plain text
						String keyCheck = hexStringToString(
								getValidString(bytesToHexString(readBytes(recordStart + 136, 16))));
						// The marker is the 16 bytes at recordStart+136, cut at the first zero
						// byte. If no key matches, isEncrypted stays false and coordinates are read
						// as 4-byte values.
						if (keyCheck != null) {
							for (int j = 0; j < latLongKeys.length; j++) {
								String decrypt = CipherUtil.decrypt(keyCheck, latLongKeys[j]);
								if (PLAINCODE.equals(decrypt)) {
									latLongKey = latLongKeys[j];
									isEncrypted = true;
									break;
								}
							}
						}
					}
					// Record layout from recordStart+48: six 4-byte ints in the order hour, second, minute,
					// year, month, day, then the status, N/S and E/W bytes, one skipped byte,
					// latitude, longitude, speed and angle.
					source.seek(recordStart + 48);
					long location = source.getFilePointer();
					System.out.println("gps 位置:" + location);
					rmc.setHour(this.getInt(source));
					rmc.setSecond(this.getInt(source));
					rmc.setMinute(this.getInt(source));
					rmc.setYear(this.getInt(source));
					rmc.setMonth(this.getInt(source));
					rmc.setDay(this.getInt(source));
					rmc.setStatus(this.getLocationFlag(source));
					byte nNSInd[] = new byte[1];
					source.read(nNSInd);
					String NSInd = new String(nNSInd);
					System.out.println(NSInd);
					// Any other byte ends the whole call with null and drops the records already
					// decoded; "0" is accepted as well as a hemisphere letter.
					if (NSInd.equals("N") || NSInd.equals("S") || NSInd.equals("0")) {
						rmc.setNSInd(NSInd);
					} else {
						return null;
					}
					byte nEWInd[] = new byte[1];
					source.read(nEWInd);
					String EWInd = new String(nEWInd);
					if (EWInd.equals("E") || EWInd.equals("W") || EWInd.equals("0")) {
						rmc.setEWInd(EWInd);
					} else {
						return null;
					}
					System.out.println(EWInd);
					location = source.getFilePointer();
					// Skips the one byte between the E/W indicator and the latitude.
					source.seek(location + 1);
					// The coordinate width depends on the key search: 20 bytes each when
					// encrypted, 4 otherwise, so speed and angle start at different offsets in the
					// two cases.
					if (isEncrypted) {
						rmc.setLat(this.getEncryptedHexString(source));
						rmc.setLon(this.getEncryptedHexString(source));
					} else {
						rmc.setLat(this.getHexString(source));
						rmc.setLon(this.getHexString(source));
					}
					// Speed and angle follow the coordinates as little-endian floats.
					rmc.setSpeed(this.getFloat(source));
					rmc.setAngle(this.getFloat(source));
					RMCListData.add(rmc);
				}
				return RMCListData;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (AssertionError e) {
			e.printStackTrace();
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Reads len bytes at absolute offset position of the current source. Bytes past end of file, or
	 * left unread after an IOException, stay zero.
	 */
	public byte[] readBytes(long position, int len) {
		byte[] data = new byte[len];
		try {
			// Uses source, so this works only while getGpsData has it open.
			source.seek(position);
			source.read(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Keeps hex pairs up to the first "00", e.g. "616200ff" gives "6162". s must have even length,
	 * as bytesToHexString output does. If the first pair is "00", the result is empty, and
	 * hexStringToString turns that into null, so the key search is skipped.
	 */
	public String getValidString(String s) {
		int l = s.length();
		String str = "";
		for (int i = 0; i < l; i += 2) {
			String ss = s.substring(i, i + 2);
			if ("00".equals(ss)) {
				break;
			}
			str += ss;
		}
		return str;
	}

	/**
	 * Empty until some record's marker has matched a key.
	 */
	public String getlatLongKey() {
		return latLongKey;
	}

	/**
	 * Decodes hex pairs to bytes and then reads them as UTF-8, e.g. "6162" gives "ab". Null or
	 * empty input gives null, and a pair that fails to parse leaves its byte zero.
	 */
	public String hexStringToString(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.replace(" ", "");
		int len = hexString.length() / 2;
		byte[] bytes = new byte[len];

		for (int i = 0; i < len; i++) {
			try {
				bytes[i] = (byte) (Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16) & 0xff);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			hexString = new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hexString;
	}

	/**
	 * Once true, it stays true for the life of the instance.
	 */
	public boolean isEncrypted() {
		return isEncrypted;
	}

}
