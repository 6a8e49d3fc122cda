// Stand-in for the Tapjoy SDK, which no registry here serves: only what the app calls.
package com.tapjoy;

public class TJEventRequest {
}
