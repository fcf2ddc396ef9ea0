// Stand-in for the camera vendor's SDK (com.lib): the content that comes with a reply.
package com.lib;

/**
 * seq is the seq or mode the call got (0 where it got none), str a text and pData the bytes of the
 * reply; either may be null.
 */
public class MsgContent {
    public int seq;
    public String str;
    public byte[] pData;
}
