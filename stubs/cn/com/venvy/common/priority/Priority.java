/*
 * Stand-in for the cn.com.venvy SDK's request Priority. OkHttp's dispatcher runs requests as they
 * come, so the priority is only carried on the request.
 */
package cn.com.venvy.common.priority;

public enum Priority {
    HIGH
}
