package com.mivorio.dev491009.app476806;
