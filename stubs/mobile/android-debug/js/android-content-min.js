/* Stand-in content script, served by stubs/RecordingServer.java: it tells core that the content page is ready. */
AndroidHost.command('post', 'core', JSON.stringify({eventType: 'ContentScript', Status: 'Ready', StimulusID: location.href}));
