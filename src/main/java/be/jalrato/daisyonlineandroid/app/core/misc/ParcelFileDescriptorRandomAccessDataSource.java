/*
 * Serves byte ranges from a file descriptor to random-access readers. The reported size is fixed
 * when the object is built and is not measured from the file.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.os.ParcelFileDescriptor;

import com.telnetro.core.io.RandomAccessDataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ParcelFileDescriptorRandomAccessDataSource implements RandomAccessDataSource {
    private final ParcelFileDescriptor descriptor;
    private final long size;

    public ParcelFileDescriptorRandomAccessDataSource(ParcelFileDescriptor descriptor, long size) {
        this.descriptor = descriptor;
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public byte[] fetchChunk(long chunkBeginOffset, long chunkEndOffset) {
        // The range is half-open: begin 100 and end 150 give a 50-byte buffer holding bytes 100 to
        // 149.
        ByteBuffer buffer = ByteBuffer.allocate((int) (chunkEndOffset - chunkBeginOffset));
        // Each fetch opens its own stream and channel over the shared descriptor and closes them
        // at the end.
        try (FileInputStream input = new FileInputStream(descriptor.getFileDescriptor());
             FileChannel channel = input.getChannel()) {
            // A positional read leaves the channel's position unchanged. One read may return fewer
            // bytes than asked for, and the rest of the array then stays zero.
            channel.read(buffer, chunkBeginOffset);
        } catch (IOException e) {
            // On an I/O error the failure is only logged, and the zero-filled or partly filled
            // buffer is still returned.
            e.printStackTrace();
        }
        return buffer.array();
    }
}
