/*
 * Helpers for the page parser and form elements: picking named attributes out of a parsed tag,
 * splitting http or https URLs, loading images over HTTP, parsing comma lists and encoding form
 * text. Image loading runs loadImageFromUrl, then loadImageFromConnection, then decodeImage. Each
 * stage returns null on any exception, and on an Error it first calls AppInfo.collectGarbage.
 * Reading compares ImageLoader.requestCount with skipCount, so a newer request stops the read and
 * skips decoding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class WebUtils
{
	/**
	 * Returns one slot per requested name, in request order, holding the value of the first tag
	 * attribute whose lower-cased name equals it; absent names stay null. Only the tag side is
	 * lower-cased, so requested names must already be lower case. Example: requesting
	 * {"type","name"} on a tag with NAME=q gives {null, "q"}.
	 */
	public static String[] extractAttributes (HtmlParser xmlParser, String[] targetAttributeNames)
	{
		int i,j;

		int attributeCount = xmlParser.attributeCount;
		int requestedCount = targetAttributeNames.length;

		// output array
		String[] attributeValues = new String[ requestedCount ];

		int remaining = requestedCount;

		String tagAttributeName;

		for (i=0; i < attributeCount; i++)
		{
			tagAttributeName = xmlParser.getAttributeName(i).toLowerCase();
			for (j=0; j < requestedCount; j++)
			{
				if (attributeValues[j] == null &&
					tagAttributeName.equals(targetAttributeNames[j]))
				{
					attributeValues[j] = xmlParser.getAttributeValue(i);
					// a present attribute without a value becomes the empty string
					if (attributeValues[j] == null)
					{
						attributeValues[j] = "";
					}
					// Counts filled slots down; at zero the scan over requested names stops early.
					if (--remaining <= 0)
					{
						break;
					}
				}
			}
		}

		return attributeValues;
	}

	/**
	 * Separates an absent attribute (null) from one present without a value, which
	 * extractAttributes stores as the empty string.
	 */
	public static boolean isPresent (String attributeValue)
	{
		if (attributeValue == null)
		{
			return false;
		}
		return true;
	}

	// scheme and host (with port) of an http or https URL
	public static String getOrigin (String url)
	{
		if (url == null)
		{
			return null;
		}

		int startOffset;

		if (url.startsWith("http://"))
		{
			startOffset = 7;
		}
		else if (url.startsWith("https://"))
		{
			startOffset = 8;
		}
		else
		{
			return null;
		}

		final int firstSlash = url.indexOf("/", startOffset);
		if (firstSlash > 0)
		{
			return url.substring(0, firstSlash);
		}

		return url;
	}

	// string on http:// providers up to final slash (includes : port)
	public static String getBaseUrl (String url)
	{
		if (url == null)
		{
			return null;
		}

		int startOffset;

		if (url.startsWith("http://"))
		{
			startOffset = 7;
		}
		else if (url.startsWith("https://"))
		{
			startOffset = 8;
		}
		else
		{
			return null;
		}

		int idx, offset;

		// A "/" in the query part is not a folder of the page
		if ((idx = url.indexOf('?')) >= 0)
		{
			url = url.substring(0, idx);
		}

		boolean foundLastSlash = false;

		// Find last "/" before page name
		offset = startOffset;
		while ((idx = url.indexOf("/", offset+1)) >= 0)
		{
			offset = idx;
			foundLastSlash = true;
		}

		if (foundLastSlash)
		{
			url = url.substring(0, offset);
		}

		url = url + "/";

		return url;
	}

	/**
	 * The close sits after the try, so the connection is closed whether the fetch and decode
	 * succeed or fail.
	 */
	public static Image loadImageFromUrl (String url)
	{
		Image image = null;
		HttpFetcher connection = null;

		try
		{
			connection = new HttpFetcher(null);

			if (connection.fetch(url))
			{
				image = loadImageFromConnection(connection);
			}
		}
		catch (Error error)
		{
			AppInfo.collectGarbage();
		}
		catch (Exception ex)
		{
		}

		if (connection != null)
		{
			connection.closeConnection();
		}

		return image;
	}

	/**
	 * A bodyLength of zero or less makes decodeImage read to end of stream. decodeImage closes the
	 * stream, but this method leaves the connection open.
	 */
	public static Image loadImageFromConnection (HttpFetcher connection)
	{
		if (connection == null)
		{
			return null;
		}

		try
		{
			final InputStream stream = connection.inputStream;
			if(stream == null)
			{
				return null;
			}

			final int limit = connection.bodyLength;

			return decodeImage (connection.inputStream, limit);
		}
		catch (Error error)
		{
			AppInfo.collectGarbage();
		}
		catch (Exception ex)
		{
		}

		return null;
	}

	/**
	 * Returns null without reading unless ImageLoader has an instance and requestCount equals
	 * skipCount. Once reading starts, the stream is closed and the byte count is passed to
	 * AppSettings.addRxBytes in the finally block, even after a failure.
	 */
	private static Image decodeImage (InputStream inputStream, final int limit)
	{
		Image image = null;

		final ImageLoader loader = ImageLoader.getInstance();
		if (loader == null)
		{
			return null;
		}

		// Don't start reading if the request has already been aborted
		if (ImageLoader.requestCount == ImageLoader.skipCount)
		{
			byte[] imageData = null;

			int byteCount = 0;

			try
			{
				int dataByte;
				final ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

				// read entire body
				if (limit <= 0)
				{
					while ((dataByte = inputStream.read()) != -1)
					{
						byteArrayStream.write(dataByte);

						++byteCount;

						// - Headers didn't specify correct file length?
						if (limit > 0 && byteCount > limit)
						{
							break;
						}

						// stop if the request has been superseded
						if (ImageLoader.requestCount != ImageLoader.skipCount)
						{
							break;
						}
					}

					imageData = byteArrayStream.toByteArray();
					byteArrayStream.close();
				}
				else
				{
					// Read exactly the expected length
					imageData = new byte[limit];
					int totalRead = 0;
					while (ImageLoader.requestCount == ImageLoader.skipCount &&
						(dataByte = inputStream.read(imageData, totalRead, limit - totalRead)) > 0)
					{
						totalRead += dataByte;
						byteCount += dataByte;
						if (totalRead >= limit)
						{
							break;
						}
					}
				}
			}
			catch (Error error)
			{
				AppInfo.collectGarbage();
			}
			catch (Exception ex)
			{
			}
			finally
			{
				try
				{
					if (inputStream != null) inputStream.close();
				}
				catch (Exception ex)
				{
				}

				AppSettings.addRxBytes(byteCount);
			}

			// skip decoding if the request was superseded while reading
			if (ImageLoader.requestCount == ImageLoader.skipCount)
			{
				// If reading threw, imageData can be null; the exception createImage then raises
				// is caught, and null is returned.
				try
				{
					image = Image.createImage(imageData, 0, imageData.length);
				}
				catch (IllegalArgumentException ex)
				{
				}
				catch (Exception ex)
				{
				}
			}
		}

		return image;
	}

	// Get a list of integers separated by commas
	public static int[] parseIntList (String numberList)
	{
		// - Should we fail silent or not?
		if (TextUtils.isEmpty(numberList))
		{
			return null;
		}

		int i;
		int listLength = 1;

		int parsePos = 0;
		int commaPos = 0;

		// pre-count for memory economy
		while (commaPos >= 0 && commaPos < numberList.length())
		{
			commaPos = numberList.indexOf(",", parsePos);
			if (commaPos == -1)
			{
				break;
			}
			listLength++;
			parsePos = commaPos + 1;
		}

		final int[] parsedNumbers = new int[ listLength ];

		String numString;
		int number;

		try
		{
			for (i=0; i < listLength; i++)
			{
				// Grab one number
				commaPos = numberList.indexOf(',');
				if (commaPos >= 0)
				{
					numString = numberList.substring(0, commaPos);
				}
				else
				{
					numString = numberList;
				}

				// Convert number
				number = Integer.parseInt( numString.trim() );
				parsedNumbers[i] = number;

				// Advance to next number
				if (commaPos >= 0)
				{
					numberList = numberList.substring(commaPos + 1, numberList.length());
				}
			}
		}
		catch (NumberFormatException ex)
		{
		}
		catch (Exception ex)
		{
		}

		return parsedNumbers;
	}

	public static String encodeFormValue (String formValue)
	{
		if (TextUtils.isEmpty(formValue))
		{
			return null;
		}

		return UrlEncoder.encode(formValue);
	}

	/**
	 * Only spaces change, so "a b/c d" becomes "a%20b/c%20d". Empty input gives null.
	 */
	public static String encodeSpaces (String urlString)
	{
		if (TextUtils.isEmpty(urlString))
		{
			return null;
		}

		final StringBuffer rawString = new StringBuffer(urlString);
		final StringBuffer encodedString = new StringBuffer();

		for (int i=0; i < rawString.length(); i++)
		{
			switch (rawString.charAt(i))
			{
				case ' ':
					encodedString.append("%20");
					break;
				default:
					encodedString.append(rawString.charAt(i));
			}
		}

		return encodedString.toString();
	}

	/**
	 * The caller keeps the stream open and owns it, and read failures propagate. A positive
	 * byteLimit reads in chunks into an array of exactly that size. Otherwise the stream is read
	 * byte by byte until it ends.
	 */
	public static byte[] readStreamBytes (InputStream inStream, int byteLimit) throws OutOfMemoryError, IOException
	{
		byte[] resultArray = null;

		int dataByte;
		int byteCount = 0;

		final ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

		// read entire body
		if (byteLimit <= 0)
		{
			while ((dataByte = inStream.read()) != -1)
			{
				byteArrayStream.write(dataByte);

				++byteCount;

				// - Headers didn't specify correct file length?
				if (byteLimit > 0 && byteCount > byteLimit)
				{
					break;
				}
			}

			resultArray = byteArrayStream.toByteArray();
			byteArrayStream.close();
		}
		else
		{
			// Read exactly the expected length
			resultArray = new byte[byteLimit];
			int totalRead = 0;
			while ((dataByte = inStream.read(resultArray, totalRead, byteLimit - totalRead)) > 0)
			{
				totalRead += dataByte;
				if (totalRead >= byteLimit)
				{
					break;
				}
			}
		}

		return resultArray;
	}
}
