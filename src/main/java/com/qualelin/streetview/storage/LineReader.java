/*
 * Reads LF-terminated lines from a byte stream through its own buffer, decoding them with the one
 * charset the constructor accepts. readLine first looks for an LF among the bytes already
 * buffered; if there is none, it gathers further chunks until one holds an LF. readLine and close
 * lock the same stream object, and close clears the buffer so later reads fail.
 */
package com.qualelin.streetview.storage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader
  implements Closeable
{
  private final InputStream input;
  private byte[] buffer;
  private int position;
  private int limit;
  private final Charset charset;

  public LineReader(InputStream in, Charset charset)
  {
    this(in, 8192, charset);
  }

  public LineReader(InputStream in, int capacity, Charset charset)
  {
    if ((in == null) || (charset == null)) {
      throw new NullPointerException();
    }
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }
    // Only CharsetConstants.DEFAULT_CHARSET passes; any other charset is refused, even one the
    // platform supports.
    if (!charset.equals(CharsetConstants.DEFAULT_CHARSET)) {
      throw new IllegalArgumentException("Unsupported encoding");
    }

    this.input = in;
    this.charset = charset;
    this.buffer = new byte[capacity];
  }

  /**
   * Refills the whole buffer from index 0. End of stream surfaces as EOFException, so readLine
   * never returns null, and a last line without an LF is not returned.
   */
  private void fill()
    throws IOException
  {
    int result = this.input.read(this.buffer, 0, this.buffer.length);
    if (result == -1) {
      throw new EOFException();
    }
    this.position = 0;
    this.limit = result;
  }

  public String readLine()
    throws IOException
  {
    String str;
    synchronized (this.input) {
      if (this.buffer == null) {
        throw new IOException("LineReader is closed");
      }
      int end;
      int i;
      if (this.position >= this.limit) {
        fill();
      }
      for (i = this.position; i != this.limit; i++) {
        if (this.buffer[i] == 10) {
          // A CR just before the LF is cut off. For the bytes 'a', 'b', CR, LF read from position
          // 0, the LF sits at 3, end is 2, the line is "ab" and position moves to 4.
          if ((i != this.position) && (this.buffer[(i - 1)] == 13))
            end = i - 1;
          else
            end = i;
          str = new String(this.buffer, this.position, end - this.position, this.charset.name());
          this.position = (i + 1);
          return str;
        }

      }

      // No line end in the buffer: keep the rest and read more chunks
      ByteArrayOutputStream out = new ByteArrayOutputStream(this.limit - this.position + 80)
      {
        public String toString() {
          // Drops one trailing CR, which covers a CR at the end of one chunk followed by an LF at
          // the start of the next.
          int n = (this.count > 0) && (this.buf[(this.count - 1)] == 13) ? this.count - 1 : this.count;
          try
          {
            return new String(this.buf, 0, n, LineReader.this.charset.name());
          } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
          }
        }
      };
      out.write(this.buffer, this.position, this.limit - this.position);

      while (true) {
        // If fill throws, limit stays -1, so the next readLine refills instead of rescanning stale
        // bytes.
        this.limit = -1;
        fill();

        // Chunks are read until one holds an LF, and each chunk without one is kept whole.
        for (i = this.position; i != this.limit; i++) {
          if (this.buffer[i] != 10) {
            continue;
          }
          if (i != this.position) {
            out.write(this.buffer, this.position, i - this.position);
          }
          this.position = (i + 1);
          return out.toString();
        }
        out.write(this.buffer, this.position, this.limit - this.position);
      }
    }
  }

  public void close()
    throws IOException
  {
    synchronized (this.input) {
      // A second close does nothing.
      if (this.buffer != null) {
        this.buffer = null;
        this.input.close();
      }
    }
  }
}
