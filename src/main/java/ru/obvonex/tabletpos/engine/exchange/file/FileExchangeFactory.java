/*
 * Returns a FileStorage for a FileChannel, and null for any other channel or for null.
 */
package ru.obvonex.tabletpos.engine.exchange.file;

import android.content.Context;

import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.FileChannel;

public class FileExchangeFactory {
	
	public static FileStore createFileStore(AbstractChannel channel, Context context) {
		if (channel instanceof FileChannel) {
			return new FileStorage((FileChannel) channel, context);
		}
		return null;
	}
	
}
