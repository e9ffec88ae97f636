// Stand-in for the ByteRTC media engine (com.ss.bytertc), which no registry serves: RTCStream, with only the members this project calls.
package com.ss.bytertc.engine;

public class RTCStream {
}
