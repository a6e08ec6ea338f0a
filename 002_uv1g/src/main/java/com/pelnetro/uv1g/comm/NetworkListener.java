package com.pelnetro.uv1g.comm;

import java.net.Socket;

public interface NetworkListener { // Receives connections accepted by the NetworkManager's ServerSocket

    /**
     * Called on the accept thread after TCP_NODELAY is set; a blocking implementation delays later
     * accepts.
     */
    public void addConnection(Socket socket);
    
}
