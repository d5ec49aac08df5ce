/*
 * Starts the file and radio hosts on the fixed ports the track arrays name, retrying while a port
 * is busy.
 */
package com.ixlerel.dev17782.app908115;

import java.io.IOException;
import java.net.BindException;
import standin.FileHost;
import standin.RadioHost;

/** Binds a server to a fixed port the track arrays name, waiting while another test run holds it. */
final class Hosts {

    interface Server<T> {
        T bind(int port) throws IOException;
    }

    static FileHost files() throws Exception {
        return bind(FileHost::start, FileHost.PORT);
    }

    static RadioHost radio() throws Exception {
        return bind(RadioHost::start, RadioHost.PORT);
    }

    static <T> T bind(Server<T> server, int port) throws Exception {
        // Retries only on BindException: 200 waits of 300 ms, about a minute, before the last one
        // is thrown. Any other IOException passes up at once.
        for (int i = 0; ; i++) {
            try {
                return server.bind(port);
            } catch (BindException busy) {
                if (i == 200) throw busy;
                Thread.sleep(300);
            }
        }
    }
}
