// Stand-in for the Smaato SOMA SDK, which no registry serves: no ad is ever served.
package com.smaato.soma.exception;

public class ClosingLandingPageFailed extends Exception {
}
