package com.selmezo.ics.client;

import com.selmezo.ics.base.exception.ICSException;

/**
 * Signals a problem with the client configuration.
 */
public class ICSConfigException extends ICSException
{
  /**
   * Create an ICSConfigException with a message
   * @param msg Exception message
   */
  public ICSConfigException(String msg)
  {
    super(msg);
  }
}
