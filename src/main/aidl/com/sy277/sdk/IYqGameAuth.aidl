package com.sy277.sdk;

interface IYqGameAuth {
    String auth();
}
