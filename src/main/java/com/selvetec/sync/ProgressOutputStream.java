/*
 * Passes bytes through to the wrapped stream and reports the cumulative count to a TickListener
 * after every write. A single-byte write gives a tick for each byte; an array write gives a tick
 * for each chunk of at most 8192 bytes. The count starts at zero and only grows for the life of
 * the stream.
 */
package com.selvetec.sync;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

    private final TickListener listener;
    private long bytesWritten;
    
    public ProgressOutputStream(OutputStream out, TickListener listener) {
        super(out);
        this.listener = listener;
        this.bytesWritten = 0;
    }
 
    @Override
    public final void write(int oneByte) throws IOException {
    	out.write(oneByte);
    	bytesWritten++;
        listener.onTick(bytesWritten);        
    }
 
    // writes in chunks of at most 8 KB so progress is reported during large writes
    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
    	int pos = 0;
    	int chunkSize;
    	while (pos < length) {
    		// For example, a 20000-byte write goes out as 8192, 8192 and 3616 bytes, with ticks at
    		// 8192, 16384 and 20000; a zero length writes nothing and gives no tick.
    		chunkSize = (length - pos);
    		if (chunkSize > 8192)
    			chunkSize = 8192;
    		out.write(buffer, offset + pos, chunkSize);
    		pos += chunkSize;
    		bytesWritten += chunkSize;
    		listener.onTick(bytesWritten);
    	}
    }
}
