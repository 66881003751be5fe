<p>你好，${name}！</p>
