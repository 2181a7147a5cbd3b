// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.data;

public class Email {
    public String address;
}
