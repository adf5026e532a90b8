package com.belvotia.bean;

/** A share handed to the box app: which page interface and method should share. */
public class MessageShare2BoxInfoBean {
	public String javascriptInterfaceName;
	public String shareMethodName;
}
