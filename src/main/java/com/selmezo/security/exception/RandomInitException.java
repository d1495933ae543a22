/*
 * Checked exception with a caller-supplied message and no cause.
 */
package com.selmezo.security.exception;

public class RandomInitException extends SecurityBaseException
{
    public RandomInitException(String msg)
    {
        super(msg);
    }
}
