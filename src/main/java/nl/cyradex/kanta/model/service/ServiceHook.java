/*
 * Plain holder pairing a service hook name with its ServiceFlag, built through setters with no
 * validation.
 */
package nl.cyradex.kanta.model.service;

import nl.cyradex.kanta.enums.ServiceFlag;

public class ServiceHook {
	
	private String name;
	private ServiceFlag serviceFlag;

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public ServiceFlag getServiceFlag() {
		return serviceFlag;
	}
	
	public void setServiceFlag(ServiceFlag serviceFlag) {
		this.serviceFlag = serviceFlag;
	}
}
