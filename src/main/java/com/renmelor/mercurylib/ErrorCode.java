package com.renmelor.mercurylib;

/**
 * Javascript interface class for the error code values; the web UI uses none of them yet.
 */

class ErrorCode
{
};
