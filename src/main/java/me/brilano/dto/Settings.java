package me.brilano.dto;

import java.util.List;

/**
 * Settings bean returned by /getSettings. Fields keep these defaults until a setter runs;
 * serverOperations starts null, not empty.
 */
public class Settings {

    List<String> serverOperations;

    String serverUrl = "http://IP_ADDRESS:19999";

	/**
	 * Duration of load test
	 */
	int testDuration = 3600;

	/**
	 * Throughput persentage of server that is required to reach,
	 * 80 means the server should be able to handle 80/100 = 0.8 of the max load
	 */
	int testLoad = 80;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public List<String> getServerOperations() {
		return serverOperations;
	}

	public void setServerOperations(List<String> serverOperations) {
		this.serverOperations = serverOperations;
	}

	public int getTestDuration() {
		return testDuration;
	}

	public void setTestDuration(int testDuration) {
		this.testDuration = testDuration;
	}

	public int getTestLoad() {
		return testLoad;
	}

	public void setTestLoad(int testLoad) {
		this.testLoad = testLoad;
	}
}
