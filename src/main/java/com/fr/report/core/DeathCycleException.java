/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.fr.report.core;

/**
 * 分页时一列(行)在一页上放不下, 分页不会结束.
 */
public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        super(message);
    }
}
