/*
 * Presents an already opened file connection as a fetcher, so local files go through the same
 * reading path as web pages. Every fetch variant ignores its url, range start and charset
 * arguments; each opens the file's input stream from the start and reports the file size as
 * bodyLength. The content type is guessed from the file extension and the charset is always UTF-8.
 * Each FileConnection use is preceded by a Class.forName check, so devices without the optional
 * file API end up in the catch blocks.
 */
package unnamed;

import javax.microedition.io.file.FileConnection;

public final class FileSource extends HttpFetcher implements Triggerable {
    private String url;
    private Object connection;

    public FileSource(Object connection) {
        try {
            // Without the file API the class lookup throws and connection stays null.
            Class.forName("javax.microedition.io.file.FileConnection");
            this.connection = connection;
            url = null;
            try {
                ((FileConnection)connection).getName();
                ((FileConnection)connection).getPath();
                url = ((FileConnection)connection).getURL();
            } catch(Error ex) {
                AppInfo.collectGarbage();
            } catch(Exception ex) {
            }
        } catch(Exception ex) {
        }
    }

    public final boolean fetch(String url) {
        return openStream();
    }

    public final boolean fetchFromOffset(String url, int rangeStart) {
        return openStream();
    }

    public final boolean doFetch(String url, int rangeStart, String charset) {
        return openStream();
    }

    private boolean openStream() {
        try {
            Class.forName("javax.microedition.io.file.FileConnection");

            boolean ok;
            // A connection that is no longer open returns false and opens no stream.
            if(ok = ((FileConnection)connection).isOpen()) {
                inputStream = ((FileConnection)connection).openInputStream();
                this.contentLength = 0;
                bodyLength = (int)((FileConnection)connection).fileSize();
            }
            return ok;
        } catch(Error ex) {
            AppInfo.collectGarbage();
            return false;
        } catch(Exception ex) {
            return false;
        }
    }

    public final void closeConnection() {
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            // Fields are cleared after closing, so a second call does nothing.
            if(inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if(connection != null) {
                ((FileConnection)connection).close();
                connection = null;
            }
        } catch(Error ex) {
            AppInfo.collectGarbage();
        } catch(Exception ex) {
        }
    }

    public final String getOrigin() {
        return "file://";
    }

    public final String getFullUrl() {
        return url;
    }

    public final String getContentType() {
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            // guess the type from the file extension
            String fileName = ((FileConnection)connection).getName();
            fileName = fileName.toLowerCase();
            if(fileName.endsWith("htm") || fileName.endsWith("html")) {
                return "text/html";
            } else if(fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                return "image/jpeg";
            } else if(fileName.endsWith("gif")) {
                return "image/gif";
            } else if(fileName.endsWith("png")) {
                return "image/png";
            } else {
                return "text/plain";
            }
        } catch(Exception ex) {
            return "image/*";
        }
    }

    public final String getCharset() {
        return "utf-8";
    }

}
