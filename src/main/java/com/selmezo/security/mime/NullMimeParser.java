/*
 * Overrides the parent's read, which decode uses on a body part's decoded stream, to copy the
 * stream one byte at a time until it ends.
 */
package com.selmezo.security.mime;

import com.selmezo.security.exception.MimeContentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * NullMimeParser - simple parsing.
 */

public class NullMimeParser
		extends MimeParser
{
	/**
	 * Return the remaining contents of the InputStream.
	 */

	public byte[] read(InputStream is) throws IOException, MimeContentException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int nextByte;
		// Only -1 ends the loop, so an empty stream gives an empty array.
		while ((nextByte = is.read()) != -1)
		{
			bos.write(nextByte);
		}

		return bos.toByteArray();
	}
}
