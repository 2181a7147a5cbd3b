// Stand-in for the Facebook SDK, which no registry serves:
package com.facebook.messenger;

public class MessengerThreadParams {
}
