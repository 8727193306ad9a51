package com.lanritro.networking;

/**
 * One server request: its address, method and JSON body. The static addresses all come from one
 * setting, the system property "lanritro.server" (host and port, default 127.0.0.1:8089): the REST
 * server and the Google-style web calls answer on that port, the live-trip socket on the next one.
 */
public class AbstractApiModel {

    public static final String SERVER_ADDRESS = System.getProperty("lanritro.server", "127.0.0.1:8089");
    public static final String SERVER_BASE_IP = "http://" + SERVER_ADDRESS;
    public static final String SERVER_BASE_PROJECT_NAME = "/lanritro";
    public static final String API_BASE_URL = SERVER_BASE_IP + SERVER_BASE_PROJECT_NAME + "/api/";
    public static final String USER_IMAGE_UPLOAD = SERVER_BASE_PROJECT_NAME + "/api/user/image";
    public static final String GOOGLE_API_BASE_URL = SERVER_BASE_IP + "/maps/api/";
    public static final String SOCKET_URL = "ws://" + SERVER_ADDRESS.substring(0, SERVER_ADDRESS.lastIndexOf(':') + 1)
            + (Integer.parseInt(SERVER_ADDRESS.substring(SERVER_ADDRESS.lastIndexOf(':') + 1)) + 1) + "/websocket";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private String url;
    private String requestType;
    private String postData;

    public AbstractApiModel(String url, String requestType, String postData) {
        this.url = url;
        this.requestType = requestType;
        this.postData = postData;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getPostData() {
        return postData;
    }
}
