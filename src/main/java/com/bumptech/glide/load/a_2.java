/*
 * Asks a list of ImageHeaderParser objects, in order, for an image's orientation or type, read
 * from a file descriptor, an InputStream or a ByteBuffer. Each public method wraps its source in a
 * small callback that runs one parser and then puts the source back at its start. It hands that
 * callback to one of two loops that stop at the first real answer. Because every parser sees the
 * same source from its beginning, the list order alone decides which parser's answer wins. Checked
 * exceptions thrown by a parser pass through the callbacks unchanged.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class a_2 {
    /**
     * One orientation query against one parser; c calls it once per parser until one answers.
     */
    private interface f_2 {
        int a(ImageHeaderParser p0);
    }

    /**
     * One type query against one parser; g calls it once per parser until one answers.
     */
    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser p0);
    }

    /**
     * Gives each parser its own fresh stream over the rewound file descriptor, so no parser
     * depends on how far the one before it read.
     */
    public static int a(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool byteArrayPool) {
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) {
                try {
                    InputStream inputStream = null;
                    try {
                        inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                        return imageHeaderParser.getOrientation(inputStream, byteArrayPool);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // Rewinding again after the stream is closed leaves the descriptor at its
                        // start for the next parser or for the caller.
                        parcelFileDescriptorRewinder.rewindAndGet();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Returns -1 for a null stream without asking any parser.
     */
    public static int b(List<ImageHeaderParser> list, InputStream is, ArrayPool byteArrayPool) {
        if (is == null) {
            return -1;
        }
        // Parsers are separated by mark and reset, so a stream that cannot mark is wrapped in a
        // buffered stream that can.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream bufferedStream = is;
        // The mark limit caps how far a parser may read before reset is no longer guaranteed to
        // return to this point.
        is.mark(5242880);
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) {
                try {
                    try {
                        return imageHeaderParser.getOrientation(bufferedStream, byteArrayPool);
                    } finally {
                        // Reset runs even when the parser throws, so the next parser and the
                        // caller both see the stream from the marked start.
                        bufferedStream.reset();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Returns the first result other than -1 and never asks the later parsers. For example, if the
     * first parser gives -1 and the second gives 6, the result is 6 and the third is never called.
     * An empty list, or one where every parser gives -1, yields -1.
     */
    private static int c(List<ImageHeaderParser> list, f_2 reader) {
        int size = list.size();
        for (int i = 0; i < size; i += 1) {
            int orientation = reader.a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Works like the orientation query on a file descriptor, opening a new stream for each parser
     * and rewinding before and after, but asks for the image type.
     */
    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool byteArrayPool) {
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) {
                try {
                    InputStream inputStream = null;
                    try {
                        inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                        return imageHeaderParser.getType(inputStream);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        parcelFileDescriptorRewinder.rewindAndGet();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * A null stream gives UNKNOWN; otherwise this uses the same mark and reset scheme as the
     * orientation query on a stream.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, InputStream is, ArrayPool byteArrayPool) {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream bufferedStream = is;
        is.mark(5242880);
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) {
                try {
                    try {
                        return imageHeaderParser.getType(bufferedStream);
                    } finally {
                        bufferedStream.reset();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN without asking any parser.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, final ByteBuffer buffer) {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) {
                try {
                    try {
                        return imageHeaderParser.getType(buffer);
                    } finally {
                        // Rewinding sets the position back to zero, so each parser reads the
                        // buffer from its first byte whatever the last one consumed.
                        buffer.rewind();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows any throwable, checked ones included, without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Returns the first type other than UNKNOWN and skips the parsers after it; an empty list or
     * all-UNKNOWN answers give UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, g_2 reader) {
        int size = list.size();
        for (int i = 0; i < size; i += 1) {
            ImageHeaderParser.ImageType parseType = reader.a(list.get(i));
            if (parseType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
