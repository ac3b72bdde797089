/*
 * Serves decrypted audio to a local player over plain HTTP on the loopback address. start opens
 * one shared listening socket on a free port, with an accept thread. getUrl derives the AES key
 * and IV, registers them under a random token and returns a URL that names the token. Each
 * connection runs serve on its own daemon thread. serve parses the request and Range header, finds
 * the track, takes the plaintext length from the last block's padding, then decrypts only the
 * requested bytes, starting CBC at the block that covers them. start must run before getUrl, which
 * reads the socket's port.
 */
package com.zendanor.audioebookreader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local HTTP server on 127.0.0.1 through which MediaPlayer streams an encrypted MP3 decrypted.
 * An encrypted MP3 is AES/CBC/PKCS5Padding over the file's bytes, the key being the first 16
 * bytes of SHA-256 of the key text and the IV the UTF-8 bytes of the iv text when it has 16 of
 * them, else the next 16 bytes of that hash (the scheme of the ioffline SDK's DecryptionTool,
 * over raw bytes). GET and HEAD answer audio/mpeg with Range support (one byte range), which
 * MediaPlayer uses to seek. One server (on a free port) is shared by every instance.
 */
public class AndroidEncryptedMP3LocalHTTPServer {

    private static final String TAG = "EncryptedMP3Server";
    /**
     * Matches one range such as "bytes=100-199", "bytes=100-" or "bytes=-500"; either number may
     * be empty.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /**
     * Concurrent, because getUrl adds entries while serve threads read them.
     */
    private static final Map<String, Track> TRACKS = new ConcurrentHashMap<>();
    /**
     * Shared by every instance and guarded by the class lock in start.
     */
    private static ServerSocket serverSocket;

    /** A file the server may serve, with its AES key and IV. */
    private static final class Track {
        final File file;
        final SecretKeySpec key;
        final byte[] iv;

        Track(File file, SecretKeySpec key, byte[] iv) {
            this.file = file;
            this.key = key;
            this.iv = iv;
        }
    }

    /** Starts the shared server unless it runs already. */
    public void start() throws IOException {
        synchronized (AndroidEncryptedMP3LocalHTTPServer.class) {
            // A live socket means the server is already running; a closed one is replaced by a new
            // server.
            if (serverSocket != null && !serverSocket.isClosed())
                return;
            final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            serverSocket = socket;
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until this socket is closed; accept errors are logged and the loop
                    // tries again.
                    while (!socket.isClosed()) {
                        try {
                            final Socket client = socket.accept();
                            // One thread per client, so a long stream does not block the new range
                            // requests a player sends while seeking.
                            Thread serve = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            }, TAG);
                            serve.setDaemon(true);
                            serve.start();
                        } catch (IOException e) {
                            Log.d(TAG, "accept: " + e);
                        }
                    }
                }
            }, TAG);
            // Daemon threads do not keep the process alive.
            accept.setDaemon(true);
            accept.start();
        }
    }

    /** The URL at which the file at filePath is served decrypted with key and iv. */
    public String getUrl(String filePath, String key, String iv) throws GeneralSecurityException {
        // The AES-128 key is the first 16 bytes of the SHA-256 of the key text.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = iv != null ? iv.getBytes(StandardCharsets.UTF_8) : new byte[0];
        // An IV text that is null, or not exactly 16 UTF-8 bytes, is replaced by hash bytes 16 to
        // 31.
        if (ivBytes.length != 16)
            ivBytes = java.util.Arrays.copyOfRange(hash, 16, 32);
        Track track = new Track(new File(filePath), new SecretKeySpec(hash, 0, 16, "AES"), ivBytes);
        // A fresh random token per call, so the URL carries no file path and the same file can be
        // registered twice.
        String token = UUID.randomUUID().toString();
        TRACKS.put(token, track);
        // serverSocket is null until start has run, and this line then throws.
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + token + ".mp3";
    }

    private static Cipher decipher(Track track, byte[] iv) throws GeneralSecurityException {
        // NoPadding because decryption starts at arbitrary blocks; plainLength strips the padding
        // by its count instead.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, track.key, new IvParameterSpec(iv));
        return cipher;
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            // ISO-8859-1 maps each byte to one char, so header bytes are read one for one.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // "GET /token.mp3 HTTP/1.1" splits into method, path and version; a closed stream
            // gives "null", which later yields a 404.
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            // Reads headers up to the blank line, case-insensitively; if Range appears twice, the
            // last value is kept.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                if (line.toLowerCase(java.util.Locale.ROOT).startsWith("range:"))
                    range = line.substring(6).trim();
            OutputStream out = socket.getOutputStream();
            // Strips the leading slash and the ".mp3" suffix to get the token; a missing path or
            // an unknown token gives null.
            Track track = request.length < 2 ? null : TRACKS.get(request[1].replaceAll("^/|\\.mp3$", ""));
            // Unknown tokens and files that no longer exist both get a 404 with an empty body.
            if (track == null || !track.file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (RandomAccessFile file = new RandomAccessFile(track.file, "r")) {
                // Throws for a file that is not whole blocks; the connection then closes with no
                // response.
                long length = plainLength(file, track);
                // Without a usable range, the whole plaintext, 0 to length-1, is sent with 200.
                long first = 0, last = length - 1;
                Matcher matcher = RANGE.matcher(String.valueOf(range));
                // A bare "bytes=-" matches the pattern but names no bytes, so it is treated as no
                // range.
                boolean partial = matcher.matches() && !(matcher.group(1) + matcher.group(2)).isEmpty();
                if (partial) {
                    if (matcher.group(1).isEmpty()) {
                        // Suffix range: "bytes=-500" on 10000 bytes gives 9500 to 9999; a suffix
                        // longer than the file starts at 0.
                        first = Math.max(0, length - Long.parseLong(matcher.group(2)));
                    } else {
                        first = Long.parseLong(matcher.group(1));
                        // An end past the file is clamped: "bytes=100-99999" on 10000 bytes ends
                        // at 9999.
                        if (!matcher.group(2).isEmpty())
                            last = Math.min(last, Long.parseLong(matcher.group(2)));
                    }
                    // "bytes=10000-" on 10000 bytes gives first 10000 and last 9999, so it answers
                    // 416 with the full length.
                    if (first > last) {
                        out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                                + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        return;
                    }
                }
                // Content-Length is last-first+1 for both 200 and 206.
                out.write(((partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + first + "-" + last + "/" + length + "\r\n" : "HTTP/1.1 200 OK\r\n")
                        + "Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nContent-Length: " + (last - first + 1)
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                // HEAD gets the same headers and no body.
                if (!"HEAD".equals(request[0]))
                    copy(file, track, first, last - first + 1, out);
                out.flush();
            }
        } catch (IOException | GeneralSecurityException e) {
            Log.d(TAG, "serve: " + e);
        }
    }

    /** The decrypted length: the file's less the padding its last block holds. */
    private static long plainLength(RandomAccessFile file, Track track) throws IOException, GeneralSecurityException {
        long size = file.length();
        // Padded AES ciphertext is a non-empty multiple of 16 bytes; anything else is rejected.
        if (size < 16 || size % 16 != 0)
            throw new GeneralSecurityException("not an encrypted file: " + track.file);
        // For a 48-byte file, bytes 16–47 are read. Block 2 decrypts with block 1 as its IV; if
        // its last byte is 5, the plaintext is 43 bytes.
        byte[] blocks = new byte[32];
        file.seek(Math.max(0, size - 32));
        file.readFully(blocks, 0, size == 16 ? 16 : 32);
        // A single-block file has no block before it, so the track IV is used.
        byte[] iv = size == 16 ? track.iv : java.util.Arrays.copyOf(blocks, 16);
        byte[] plain = decipher(track, iv).doFinal(blocks, size == 16 ? 0 : 16, 16);
        return size - plain[15];
    }

    /** Writes count decrypted bytes from offset first: CBC decrypts from any block given the one before it. */
    private static void copy(RandomAccessFile file, Track track, long first, long count, OutputStream out) throws IOException, GeneralSecurityException {
        // For first 100, block 6 (bytes 96–111) is where decryption starts; block 5's ciphertext,
        // bytes 80–95, becomes the IV.
        long block = first / 16;
        byte[] iv = track.iv;
        if (block > 0) {
            iv = new byte[16];
            file.seek((block - 1) * 16);
            file.readFully(iv);
        }
        file.seek(block * 16);
        Cipher cipher = decipher(track, iv);
        // Leading bytes of the first decrypted block that come before first: 4 in the example
        // above.
        int skip = (int) (first % 16);
        byte[] buffer = new byte[8192];
        while (count > 0) {
            // Stops at end of file, even if count is not used up.
            int read = file.read(buffer);
            if (read <= 0)
                break;
            // update returns decrypted whole blocks, or null when none are complete yet.
            byte[] plain = cipher.update(buffer, 0, read);
            if (plain == null)
                continue;
            // n never exceeds count, so output stops at last, even mid-block, and the padding
            // bytes are never sent.
            int n = (int) Math.min(count, plain.length - skip);
            out.write(plain, skip, n);
            count -= n;
            // The skip applies only to the first decrypted chunk.
            skip = 0;
        }
    }
}
