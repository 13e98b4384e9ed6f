// Stand-in for the brush store's host (https://store.example), an outside server that cannot be had
// here: a small HTTP server on this machine that answers GET <path> with the file <folder>/<path>,
// or 404. CanvasActivity.brushStoreDownload(id) asks for /brush/<id>; a brush file is "key=value"
// lines with the keys BrushProperty.saveProperty writes (type, name, r, opaque, opt0, ...).
// Point the app at it with CanvasActivity.mBrushStoreUrl = server.url().
package org.talvavan.layerpainthd;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class BrushStoreServer {
	private final HttpServer mServer;

	public BrushStoreServer(final File folder) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			File f = new File(folder, exchange.getRequestURI().getPath());
			if (!f.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(f.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		mServer.start();
	}

	public String url() {
		return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}
}
