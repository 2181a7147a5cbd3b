// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.data;

public class ReEngagement {
    public int id;
    public String text;
    public String deepLink;
    public String reference;
    public byte[] imageData;
}
