package com.welrarel.model;

/**
 * What the VPN registration hands the engine: the network settings and this side's session.
 */
public final class AccountInfo {
	private final NetworkConfig networkConfig;
	private final LocalSessionInfo sessionInfo;
	private final Credentials credentials;

	public AccountInfo(NetworkConfig networkConfig, LocalSessionInfo sessionInfo) {
		this.networkConfig = networkConfig;
		this.sessionInfo = sessionInfo;
		this.credentials = new Credentials(networkConfig);
	}

	public final NetworkConfig getNetworkConfig() {
		return this.networkConfig;
	}

	public final LocalSessionInfo getSessionInfo() {
		return this.sessionInfo;
	}

	public final Credentials getCredentials() {
		return this.credentials;
	}

	/** The session's identity on the VPN server. */
	public static final class Credentials {
		private final NetworkConfig config;

		Credentials(NetworkConfig config) {
			this.config = config;
		}

		public final int getId() {
			return this.config.getSessionId();
		}
	}
}
