/*
 * Builds a multipart/form-data body in memory. addPart and addFilePart append delimited parts to
 * one buffer. Each read (getContentLength, getContent, writeTo) rebuilds the full body by
 * appending the closing boundary to a copy. Parts added after a read appear in the next read, and
 * the buffer is never cleared.
 */
package com.albetor.sdk.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data body made of text fields and file parts, built in memory.
 */
public final class MultipartEntity extends AbstractHttpEntity {

    private static final String CRLF = "\r\n";

    /**
     * Four dashes plus the 32 hex digits of a random UUID; each delimiter line adds two more
     * dashes in front.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    /**
     * name and value are written verbatim, so name must not contain a double quote and value must
     * not contain the delimiter line.
     */
    public final void addPart(String name, String value) {
        writeText("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + value + CRLF);
    }

    /**
     * gzip marks data that is already gzip-compressed; it is sent as it is either way.
     */
    public final void addFilePart(String name, String fileName, byte[] data, boolean gzip) {
        writeText("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: " + (gzip ? "application/x-gzip" : "application/octet-stream") + CRLF + CRLF);
        // The bytes are copied raw between the part headers and the closing CRLF; a null array
        // throws NullPointerException.
        parts.write(data, 0, data.length);
        writeText(CRLF);
    }

    private void writeText(String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            parts.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    private byte[] toBytes() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] body = parts.toByteArray();
        all.write(body, 0, body.length);
        // Uses the default charset, which gives the same bytes here because the boundary is ASCII.
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes();
        all.write(end, 0, end.length);
        return all.toByteArray();
    }

    @Override
    public final boolean isRepeatable() {
        // Repeatable because every read rebuilds the bytes from the buffer instead of consuming a
        // stream.
        return true;
    }

    @Override
    public final long getContentLength() {
        // Builds the whole body just to measure it, so the length always matches what writeTo
        // sends.
        return toBytes().length;
    }

    @Override
    public final InputStream getContent() {
        return new ByteArrayInputStream(toBytes());
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        out.write(toBytes());
    }

    @Override
    public final boolean isStreaming() {
        return false;
    }
}
