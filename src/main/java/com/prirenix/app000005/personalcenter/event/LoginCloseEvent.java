package com.prirenix.app000005.personalcenter.event;

/**
 * EventBus event: the login screen was closed with its back button.
 */
public class LoginCloseEvent {
}
