// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.android.contact;

public class Contact {
    public long id;
    public String name;
}
