package com.welrarel.transport;

import com.welrarel.auth.AuthResponse;

import java.net.DatagramPacket;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AbstractTransport {
	private Random random;
	protected PacketSink sink;
	protected AuthResponse profile;
	protected int[] ports = new int[10];
	protected Future<?>[] tasks = new Future[32];
	protected ExecutorService executor;
	protected int currentIndex = 0;
	protected int sentCount;
	protected static int batchSize = 1;
	protected int serverId;
	protected int clientId;
	protected int seed;
	
	public AbstractTransport(PacketSink sink, int clientId, int serverId, int seed) {
		this.sink = sink;
		this.clientId = clientId;
		this.serverId = serverId;
		this.currentIndex = -1;
		this.sentCount = 0;
		this.seed = seed;
		
		random = new Random();
		
		
		for (int i = 0; i < ports.length; i++) {
			seed += random.nextInt(10) +1;
			ports[i] = seed;
		}
		
		this.executor = Executors.newFixedThreadPool(64, new WorkerThreadFactory(this));
		this.profile = AuthResponse.getInstance();
		
	}

	public abstract void send(DatagramPacket datagramPacket);

	public void shutdown() {
		
		if (this.executor != null) {
			this.executor.shutdownNow();
			this.executor = null;
		}
	}
}
