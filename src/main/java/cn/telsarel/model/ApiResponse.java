/*
 * Holds the code and data string copied from a successful init reply.
 */
package cn.telsarel.model;

public class ApiResponse {
    private int code;
    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }
}
