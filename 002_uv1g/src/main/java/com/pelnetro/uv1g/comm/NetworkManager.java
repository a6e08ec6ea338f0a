package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Accepts device TCP connections and hands each one to the listener.
 */
public class NetworkManager
{
	private static final int PING_INTERVAL_MILLIS = 1000;
	private final static int BASE_UDP_PORT = Integer.getInteger("uv1g.ping.port", 8989);
	private ExecutorService executor;
	private ServerSocket commandServer;
	private NetworkListener networkListener;
	private DatagramSocket pingSocket;
	private DatagramPacket pingPacket;

	public NetworkManager(NetworkListener networkListener) throws IOException
	{
		this.networkListener = networkListener;

		executor = Executors.newCachedThreadPool();

		// Port 0 lets the system choose a free port. getServerSocketAddress reports the port
		// actually bound.
		commandServer = new ServerSocket(0);
		executor.execute(new ServerRunner());
		pingBaseStations();
	}
	
	private void pingBaseStations() throws IOException
	{
		pingSocket = new DatagramSocket();
		pingSocket.setBroadcast(true);

		Request request = new Request(Protocol.PING_BASE_STATIONS, getServerSocketAddress());
		
		byte[] sendData = request.getData();

		InetAddress ZERO_NETWORK = InetAddress.getByName(System.getProperty("uv1g.ping.address", "255.255.255.255"));
		pingPacket = new DatagramPacket(sendData, sendData.length, ZERO_NETWORK, BASE_UDP_PORT);


		Runnable pingRunnable = new Runnable()
		{
			public void run()
			{
				try
				{
					pingSocket.send(pingPacket);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};

		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(pingRunnable, 0, PING_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);

	}

	/**
	 * Packs 4 address bytes, then the port as an unsigned little-endian short at offset 4. Port
	 * 50000 (0xC350) becomes 0x50 0xC3. The address is this machine's first IPv4 address that is
	 * not loopback, as the host name can name a loopback or an IPv6 address; loopback only when
	 * there is no other.
	 */
	private byte[] getServerSocketAddress() throws SocketException
	{
		byte[] data = new byte[6];
		byte[] addr = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(address -> address instanceof Inet4Address && !address.isLoopbackAddress())
				.findFirst().orElse(InetAddress.getLoopbackAddress()).getAddress();
		int port = commandServer.getLocalPort();
		
		ByteUtilities.putBytesLE(addr, data, 0);
		ByteUtilities.putUShortLE(port, data, 4);
		
		return data;
	}
	
	private class ServerRunner implements Runnable
	{
		public void run()
		{
			try
			{
				// An IOException from accept ends the loop, and no further connections are accepted.
				while (true)
				{
					Socket connection = commandServer.accept();
					
					// Nagle is turned off so small frames are sent at once. A peer that is gone
					// before this is dropped, and the loop goes on accepting.
					try
					{
						if (!connection.getTcpNoDelay())
						{
							connection.setTcpNoDelay(true);
						}
					}
					catch (IOException e)
					{
						connection.close();
						continue;
					}
					
					Protocol.log("NetworkManager has accepted connection to " + connection.getRemoteSocketAddress());

					networkListener.addConnection(connection);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
