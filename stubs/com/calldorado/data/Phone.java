// Stand-in for the caller-ID SDK, which no registry serves.
package com.calldorado.data;

public class Phone {
    public String number;

    @Override
    public String toString() {
        return number;
    }
}
