package com.syvemex.truspertips.activity.mp;

import com.syvemex.truspertips.activity.SimplePageActivity;

/**
 * Request Brands page. Shows what its starter passed.
 */
public class RequestBrandsActivity extends SimplePageActivity {
}
