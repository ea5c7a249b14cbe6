/*
 * Callback contract for HTTP/2 frames, each routed by stream ID: data, stream resets, response
 * headers and request headers.
 */
package http2;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okio.BufferedSource;

public interface FrameHandler {

  boolean onData(int streamId,
                 BufferedSource source,
                 int length,
                 boolean inFinished) throws IOException;

  void onRstStream(int streamId, ErrorCode errorCode);

  boolean onHeaders(int streamId, List<Header> headerBlock, boolean inFinished);

  boolean onRequest(int streamId, List<Header> requestHeaders);


  /**
   * NO_OP accepts everything and returns true; onData skips exactly length bytes, so the next read
   * from the shared source starts after this frame's payload.
   */
  FrameHandler NO_OP = new FrameHandler() {
    @Override
    public boolean onData(int streamId, BufferedSource source, int length, boolean inFinished) throws IOException {
      source.skip(length);
      return true;
    }
    @Override
    public void onRstStream(int streamId, ErrorCode errorCode) {}
    @Override
    public boolean onHeaders(int streamId, List<Header> headerBlock, boolean inFinished) {
      return true;
    }

    @Override
    public boolean onRequest(int streamId, List<Header> requestHeaders) {
      return true;
    }

  };
}
