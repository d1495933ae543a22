package com.selmezo.ics.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.io.FileNotFoundException;

/**
 * File helpers of the client.
 */
public class FileUtils
{
    /**
     * Reads a whole file.
     * @throws FileNotFoundException when the file does not exist
     */
    public static byte[] loadFileBytes(String filename) throws IOException
    {
        try {
            return Files.readAllBytes(Paths.get(filename));
        } catch (NoSuchFileException e) {
            throw new FileNotFoundException(filename);
        }
    }
}
