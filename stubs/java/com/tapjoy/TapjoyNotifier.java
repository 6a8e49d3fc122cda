// Stand-in for the Tapjoy SDK, which no registry here serves: only what the app calls.
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
