package com.selmezo.security.mime;

import com.selmezo.security.exception.MimeContentException;
import com.selmezo.security.exception.MimeHeaderException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * Default mime parser - works with mime bodies.
 */

public class MimeParser
{

	/**
	 * Replaced by each decode and encode call, so getHeader always reads the part handled last.
	 */
	private MimeBodyPart mimeBodyPart = null;
	private InternetHeaders mimeHeaders = null;
	private byte[] msgContent = null;

	/**
	 * Default constructor.
	 */

	public MimeParser()
	{
		// Headers build up through setHeader and are applied to every encode until clearHeaders
		// replaces them.
		mimeHeaders = new InternetHeaders();
	}


	/**
	 * Clear all the headers set for encoding.
	 */

	public void clearHeaders()
	{
		mimeHeaders = new InternetHeaders();
	}


	/**
	 * Decode the body of a MIME message.
	 */

	public byte[] decode(byte[] input) throws MimeContentException
	{
		/* wrap input in Mime message */

		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(input);
			// The input must hold the MIME headers, a blank line, then the body; the headers are
			// parsed from it here.
			mimeBodyPart = new MimeBodyPart(bis);
		} catch (MessagingException e)
		{
			throw new MimeContentException(e.getMessage());
		}

		/* read content */

		try
		{
			// The stream yields the body decoded according to its Content-Transfer-Encoding. The
			// result is kept for getContent.
			msgContent = read((mimeBodyPart).getInputStream());
		} catch (MessagingException e)
		{
			throw new MimeContentException("error reading MIME message content");
		} catch (IOException e)
		{
			throw new MimeContentException("error reading MIME message content");
		}

		return msgContent;
	}


	/**
	 * Encode a MIME body using the headers that were set.
	 */

	public byte[] encode(byte[] content) throws MimeContentException
	{
		try
		{
			// The set headers, including any transfer encoding, decide how writeTo renders the
			// content.
			mimeBodyPart = new MimeBodyPart(mimeHeaders, content);
		} catch (MessagingException e)
		{
			throw new MimeContentException(e.getMessage());
		}

		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			mimeBodyPart.writeTo(bos);

			return bos.toByteArray();
			}
		catch (MessagingException e)
		{
			throw new MimeContentException("error reading MIME message content");
		} catch (IOException e)
		{
			throw new MimeContentException("error reading MIME message content");
		}
	}


	/**
	 * Return the content read by the last decode.
	 */

	public byte[] getContent()
	{
		return msgContent;
	}


	/**
	 * Return the first value of the named header of the last body part.
	 */

	public String getHeader(String name)
		throws MimeHeaderException
	{
		if (mimeBodyPart != null)
		{
			try
			{
				String values[] = mimeBodyPart.getHeader(name);
				if (values != null)
				{
					// Only the first value is returned when the header repeats. Null is returned
					// when no part has been handled yet or the header is absent.
					return values[0];
				}
			} catch (MessagingException e)
			{
				throw new MimeHeaderException("mime header value, " + name + "not found in message");
			}
		}
		return null;
	}


	/**
	 * Read the content of the stream.
	 *
	 * Reads to the end of the stream; available() only estimates the decoded length.
	 */

	public byte[] read(InputStream is)
		throws IOException, MimeContentException
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		is.transferTo(content);
		return content.toByteArray();
	}


	/**
	 * Set a header to be used when encoding.
	 */

	public void setHeader(String name, String value)
	{
		mimeHeaders.setHeader(name, value);
	}
}
